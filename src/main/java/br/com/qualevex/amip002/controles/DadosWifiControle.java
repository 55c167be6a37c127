/*
 * Collects a CPF and a birth date for Wi-Fi access, checks them locally, and posts them to the
 * server with the push token and the current user id. The constructor finds the views and then
 * attaches listeners. A button tap runs validation and the request. A progress dialog, which has a
 * Cancel button, stays up while the request runs. On a successful status the data is saved to the
 * local database, a preference flag is set and the connect screen opens. The date picker sends the
 * chosen date back through propertyChange, which fills the date field.
 */
package br.com.qualevex.amip002.controles;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiNewFragment;
import br.com.qualevex.amip002.activities.fragment_activity.DadosWifiFragment;
import br.com.qualevex.amip002.application.RMTC;
import br.com.qualevex.amip002.modelos.UsuarioWifi;
import br.com.qualevex.amip002.servicos.firebase.FirebaseToken;
import br.com.qualevex.amip002.sql.dao.UsuarioWifiDao;
import br.com.qualevex.amip002.util.CalendarUtil;
import br.com.qualevex.amip002.util.DatePickerFragment;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.MascaraCpf;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;

import com.android.volley.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements PropertyChangeListener so the DatePickerFragment opened here can report the picked
 * date back to this object.
 */
public class DadosWifiControle implements PropertyChangeListener {

    private DadosWifiFragment dadosWifiFragment;
    /**
     * Built lazily by mostraDialogAtualizadoDados and set back to null by
     * escondeDialogAtualizandoDados, so each request gets a newly built dialog.
     */
    private ProgressDialog atualizandoDadosDialog;
    private UsuarioWifiDao usuarioWifiDao;

    /**
     * The fragment's view must already be inflated and attached to its activity, because the DAO
     * and the view lookups both go through it.
     */
    public DadosWifiControle(DadosWifiFragment dadosWifiFragment) {
        this.dadosWifiFragment = dadosWifiFragment;
        this.usuarioWifiDao = new UsuarioWifiDao(dadosWifiFragment.getActivity());
        startControler();
    }

    /**
     * Views must be found before listeners are attached, since setaAcoesTela uses the fields that
     * setaElementosTela fills.
     */
    private void startControler() {
        setaElementosTela();
        setaAcoesTela();
    }

    private void setaElementosTela() {
        dadosWifiFragment.txtDataNascimento = dadosWifiFragment.getViewDadosWifi().findViewById(R.id.data_nascimento_wifi);
        dadosWifiFragment.editCpf = dadosWifiFragment.getViewDadosWifi().findViewById(R.id.edit_cpf_wifi);
        dadosWifiFragment.btnConectarWifi = dadosWifiFragment.getViewDadosWifi().findViewById(R.id.btn_conectar_wifi);
    }

    /**
     * Both checks always run and their messages are joined, so a single warning dialog can report
     * a bad CPF and a bad date together; the method returns true only when neither added text.
     */
    private boolean camposValidados() {

        String cpf = dadosWifiFragment.editCpf.getText().toString();
        String dataNascimento = dadosWifiFragment.txtDataNascimento.getText().toString();
        boolean existeErro = false;
        String mensagem = "";

        // The mask characters are stripped first, since isCpfValido expects exactly 11 digits.
        if (!isCpfValido(MascaraCpf.unmask(cpf))) {
            mensagem += dadosWifiFragment.getActivity().getString(R.string.cpf_invalido);
        }

        if (!isDataNascimentoValida(dataNascimento)) {
            mensagem += dadosWifiFragment.getActivity().getString(R.string.data_nascimento_invalida);
        }

        if (!StringsUtils.isNullOrEmpty(mensagem)) {
            existeErro = true;
            DialogUtils.exibirDialogAviso(dadosWifiFragment.getActivity(), null, mensagem);
        }

        return !existeErro;
    }

    private void setaAcoesTela() {
        dadosWifiFragment.editCpf.addTextChangedListener(new MascaraCpf(dadosWifiFragment.editCpf));
        // The keyboard is closed before validation; the request then sends the CPF text as shown
        // in the field, mask included, not the unmasked digits used for the check.
        dadosWifiFragment.btnConectarWifi.setOnClickListener(view -> {
            StaticsUtils.fechaTecladoEditText(dadosWifiFragment.getActivity(), dadosWifiFragment.editCpf);
            if (camposValidados()) {
                fazRequisicaoAtualizacaoDados(dadosWifiFragment.editCpf.getText().toString(), dadosWifiFragment.txtDataNascimento.getText().toString());
            }
        });

        dadosWifiFragment.getViewDadosWifi().findViewById(R.id.relative_data_nascimento).setOnClickListener(view -> {
            final DatePickerFragment dpFragment;


            // The picker opens on the date already in the field, parsed from its dd/MM/yyyy text.
            dpFragment = new DatePickerFragment(CalendarUtil.converterStringParaCalendar(getDataNascimentoFormatada(), "dd/MM/yyyy"));
            dpFragment.show(dadosWifiFragment.getActivity().getSupportFragmentManager(), "rmtc_date_picket");
            // The picked date arrives later in propertyChange under the property name
            // "dataNascimento".
            dpFragment.addPropertyChangeListener(this);
        });
    }

    /**
     * Parses the field text as dd/MM/yyyy and formats it back, so the picker receives the text in
     * that same pattern.
     */
    private String getDataNascimentoFormatada() {

        return StaticsUtils.formatDateToString(StaticsUtils.getDateFromString(dadosWifiFragment.txtDataNascimento.getText().toString(), "dd/MM/yyyy"), "dd/MM/yyyy");
    }

    // Dígito verificador do CPF (módulo 11)
    private int calcularDigitoCpf(final String str, final int[] peso) {
        // Weights are aligned to the right end of the table: index peso.length - str.length() +
        // indice, so 9 digits use weights 10..2 and 10 digits use 11..2. Example, first nine
        // digits 111444777: 1*10+1*9+1*8+4*7+4*6+4*5+7*4+7*3+7*2 = 162, 162 % 11 = 8, 11 - 8 = 3.
        int soma = 0;
        for (int indice = str.length() - 1, digito; indice >= 0; indice--) {
            // A non-digit character makes parseInt throw NumberFormatException.
            digito = Integer.parseInt(str.substring(indice, indice + 1));
            soma += digito * peso[peso.length - str.length() + indice];
        }
        // A remainder of 0 or 1 gives 11 or 10, which the next line turns into 0, so the digit is
        // always 0 to 9.
        soma = 11 - soma % 11;
        return soma > 9 ? 0 : soma;
    }

    private boolean isCpfValido(String cpf) {
        // A null value or any length other than 11 fails before any digit is parsed.
        if ((cpf == null) || (cpf.length() != 11)) return false;

        // The second digit is computed over the first nine digits plus the first check digit.
        // Continuing 111444777 with 3: the weighted sum is 204, 204 % 11 = 6, 11 - 6 = 5, so only
        // 11144477735 matches.
        Integer digito1 = calcularDigitoCpf(cpf.substring(0, 9), new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2});
        Integer digito2 = calcularDigitoCpf(cpf.substring(0, 9) + digito1, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2});
        return cpf.equals(cpf.substring(0, 9) + digito1.toString() + digito2.toString());
    }

    /**
     * Only the character count is checked: "01/01/2000" becomes "01012000", length 8, and is
     * accepted; day and month values are not checked.
     */
    private boolean isDataNascimentoValida(String dataNascimento) {

        boolean retorno = false;
        try {
            if (dataNascimento.replace("/", "").trim().length() == 8) {
                retorno = true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return retorno;
    }

    /**
     * The name, email, phone, photo and origin fields are sent empty. Only the push token, CPF,
     * birth date and user id carry values. The 2 is only an initial capacity.
     */
    private List<NameValuePair> parametrosAtualizarDados(String cpf, String dataNascimento) {
        List<NameValuePair> params = new ArrayList<>(2);
        try {

            params.add(new BasicNameValuePair("qryClienteNome", ""));
            params.add(new BasicNameValuePair("qryClienteEmail", ""));
            params.add(new BasicNameValuePair("qryClienteTelefone", ""));
            params.add(new BasicNameValuePair("qryFotoURL", ""));
            params.add(new BasicNameValuePair("qryClienteOrigem", ""));
            params.add(new BasicNameValuePair("qryPushID", FirebaseToken.getInstance().getToken()));
            params.add(new BasicNameValuePair("qryClienteCPF", cpf));
            params.add(new BasicNameValuePair("qryClienteDtaNasc", dataNascimento));
            // The cast needs the host activity to be MainActivity; if any step throws, the catch
            // returns only the pairs added so far.
            params.add(new BasicNameValuePair("qryIdCliente", String.valueOf(((MainActivity) dadosWifiFragment.getActivity()).user.getId())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Not cancelable by back or by touching outside, so the Cancel button is the only way for the
     * user to close the dialog.
     */
    private void mostraDialogAtualizadoDados() {
        if (atualizandoDadosDialog == null) {
            atualizandoDadosDialog = new ProgressDialog(dadosWifiFragment.getActivity());
            atualizandoDadosDialog.setMessage(dadosWifiFragment.getActivity().getString(R.string.atualizando_dados));
            atualizandoDadosDialog.setCancelable(false);
            atualizandoDadosDialog.setButton(DialogInterface.BUTTON_NEGATIVE, dadosWifiFragment.getActivity().getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        // Hides the dialog and cancels every queued request tagged
                        // "atualizando_dados", the same tag fazRequisicaoAtualizacaoDados sets, so
                        // a cancelled request gets no response delivered.
                        escondeDialogAtualizandoDados();
                        VolleyHelper.init(dadosWifiFragment.getActivity());
                        VolleyHelper.getRequestQueue().cancelAll("atualizando_dados");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            atualizandoDadosDialog.show();
        }


        // Re-shows an existing dialog that was hidden, but never on a finishing activity.
        if (!atualizandoDadosDialog.isShowing() && !dadosWifiFragment.getActivity().isFinishing()) {
            atualizandoDadosDialog.show();
        }
    }

    private void escondeDialogAtualizandoDados() {

        try {
            // Dismiss is skipped when the activity is finishing; the field is still set to null so
            // the next call builds a new dialog.
            if (atualizandoDadosDialog != null && atualizandoDadosDialog.isShowing() && !dadosWifiFragment.getActivity().isFinishing()) {
                atualizandoDadosDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        atualizandoDadosDialog = null;
    }

    /**
     * The dialog is shown before the request is queued, and each callback hides it again.
     */
    private void fazRequisicaoAtualizacaoDados(String cpf, String dataNascimento) {
        mostraDialogAtualizadoDados();

        CustomRequest dadosClienteRequest = new CustomRequest(Request.Method.POST, Urls.url_login,
                parametrosAtualizarDados(cpf, dataNascimento),
                response -> {


                    escondeDialogAtualizandoDados();
                    try {

                        Gson gson = new Gson();
                        // Parses the response through its string form; a missing "status" reads as
                        // false and takes the warning branch.
                        RespostaServidor servidor = gson.fromJson(response.toString(), RespostaServidor.class);
                        if (servidor.isStatus()) {
                            // Records in the default shared preferences that the push id was sent;
                            // apply writes it in the background.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RMTC.getAppContext()).edit();
                            editor.putBoolean("enviou_id_push", true);
                            editor.apply();
                            telaConectarWifi();
                        } else {
                            DialogUtils.exibirDialogAviso(dadosWifiFragment.getActivity(), "", servidor.getMensagem());
                        }

                    } catch (Exception e) {
                        // Any failure while parsing or moving to the next screen is recorded and
                        // shown as a generic error.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        FirebaseCrashlytics.getInstance().log("ERRO_DESCONHECIDO - fazRequisicaoAtualizacaoDados");
                        DialogUtils.exibirDialogAviso(dadosWifiFragment.getActivity(), "", dadosWifiFragment.getActivity().getResources().getString(R.string.erro_desconhecido));
                    }


                }, error -> {
            // Any Volley error, whether network or server, hides the dialog and shows the
            // no-connection warning.
            escondeDialogAtualizandoDados();
            DialogUtils.exibirDialogAviso(dadosWifiFragment.getActivity(), "", dadosWifiFragment.getActivity().getResources().getString(R.string.aviso_sem_conexao));
        });


        // The tag must be set before adding to the queue so the Cancel button can find this
        // request.
        dadosClienteRequest.setTag("atualizando_dados");
        VolleyHelper.getRequestQueue().add(dadosClienteRequest);

    }

    /**
     * Gson target for the reply; getMensagem turns a null or empty message into "".
     */
    private class RespostaServidor {

        @SerializedName("status")
        boolean status;

        @SerializedName("mensagem")
        String mensagem;

        public boolean isStatus() {
            return status;
        }

        public String getMensagem() {
            return StringsUtils.isNullOrEmpty(mensagem) ? "" : mensagem;
        }
    }

    /**
     * The data is saved first; then the activity's fragment list is cleared before the connect
     * screen opens.
     */
    private void telaConectarWifi() {
        salvaDadosBanco();
        ((MainActivity) dadosWifiFragment.getActivity()).listaFragment.clear();
        ((MainActivity) dadosWifiFragment.getActivity()).openFragment(new ConectarWifiNewFragment());
    }

    /**
     * Stores the field texts as typed, CPF with its mask, under the current user id; save failures
     * are only printed.
     */
    private void salvaDadosBanco() {


        try {
            UsuarioWifi usuarioWifi = new UsuarioWifi();
            usuarioWifi.setId(((MainActivity) dadosWifiFragment.getActivity()).user.getId());
            usuarioWifi.setDataNascimento(dadosWifiFragment.txtDataNascimento.getText().toString());
            usuarioWifi.setCpf(dadosWifiFragment.editCpf.getText().toString());
            usuarioWifiDao.salvar(usuarioWifi);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only "dataNascimento" events are handled. Locale.US keeps the formatted digits ASCII, so
        // the text fits the dd/MM/yyyy parsing and the 8-character check elsewhere.
        if (event.getPropertyName().equals("dataNascimento")) {
            String dateFormat = "dd/MM/yyyy";
            DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);

            Calendar c = (Calendar) event.getNewValue();
            String data = formatter.format(c
                    .getTime());

            dadosWifiFragment.txtDataNascimento.setText(data);
        }
    }
}
