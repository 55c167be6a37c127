/*
 * Registration form that collects name, e-mail, CPF and phone and hands them to
 * CadastroAppSorteControler. The register button starts dimmed and unclickable, and the terms
 * checkbox toggles it. A tap runs isValido and, only if that passes, registraUsuario. Validation
 * works on the masked text, and the phone and CPF are unmasked only when sent.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.controles.CadastroAppSorteControler;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.MascaraCpf;
import br.com.qualevex.amip002.util.MaskEditUtil;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;

public class CadastroAppSorteFragment extends Fragment {

    private EditText editName, editEmail, editCpf, editTelefone;
    private CadastroAppSorteControler controler;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The controller receives this fragment and is created before the view is inflated.
        controler = new CadastroAppSorteControler(this);

        View view = inflater.inflate(R.layout.cadastro_app_sorte, container, false);

        ImageView topImage = view.findViewById(R.id.top);
        topImage.setImageBitmap(StaticsUtils.loadBitmap(R.drawable.banner_appsorte, getResources()));

        editName = view.findViewById(R.id.edit_name);
        editEmail = view.findViewById(R.id.edit_email);
        editCpf = view.findViewById(R.id.edit_cpf);
        editTelefone = view.findViewById(R.id.edit_telefone);
        TextView txtTerms = view.findViewById(R.id.tv_terms);
        // The terms string is rendered as HTML, and LinkMovementMethod makes its links tappable.
        txtTerms.setText(Html.fromHtml(getResources().getText(R.string.terms_app_sorte).toString()));
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
        CheckBox checkBox = view.findViewById(R.id.check_terms);
        // The masks format text as it is typed. registraUsuario passes the values through
        // MaskEditUtil.unmask before sending.
        editTelefone.addTextChangedListener(MaskEditUtil.mask(editTelefone, MaskEditUtil.FORMAT_FONE));
        editCpf.addTextChangedListener(new MascaraCpf(editCpf));

        // Half alpha is the disabled look that matches the unchecked checkbox.
        view.findViewById(R.id.btn_register).setAlpha(0.5f);

        // Opens a fixed web page through an ACTION_VIEW intent.
        view.findViewById(R.id.hostsite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transporte.example"));
                startActivity(openSiteIntent);
            }
        });

        view.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValido()) {
                    registraUsuario();
                }
            }
        });
        // After setOnClickListener, which makes the button clickable again.
        view.findViewById(R.id.btn_register).setClickable(false);

        // Checking sets full alpha and clickable; unchecking returns both to the disabled state.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            view.findViewById(R.id.btn_register).setAlpha(isChecked ? 1 : 0.5f);
            view.findViewById(R.id.btn_register).setClickable(isChecked);
        });

        return view;
    }

    /**
     * All four fields are required, and the first failing check shows a warning and returns false.
     * The CPF is checked by StaticsUtils.isCpfValid on the masked text as typed.
     */
    private boolean isValido() {
        String name = editName.getText().toString();
        String email = editEmail.getText().toString();
        String cpf = editCpf.getText().toString();
        String telefone = editTelefone.getText().toString();

        if (StringsUtils.isNullOrEmpty(name) || StringsUtils.isNullOrEmpty(email) || StringsUtils.isNullOrEmpty(cpf) || StringsUtils.isNullOrEmpty(telefone)) {
            DialogUtils.exibirDialogAviso(getActivity(), "", "Preencha todos os dados para continuar");
            return false;
        } else if (!StaticsUtils.isCpfValid(cpf)) {
            DialogUtils.exibirDialogAviso(getActivity(), "", "CPF inválido");
            return false;
        }

        return true;
    }

    private void registraUsuario() {
        // Name and e-mail go as typed. Note the controller's argument order: nome, email, tel,
        // cpf.
        final String nome = editName.getText().toString();
        final String email = editEmail.getText().toString();
        final String cpf = MaskEditUtil.unmask(editCpf.getText().toString());
        final String tel = MaskEditUtil.unmask(editTelefone.getText().toString());

        controler.fazRequisicaoAtualizacaoDados(nome, email, tel, cpf);
    }
}
