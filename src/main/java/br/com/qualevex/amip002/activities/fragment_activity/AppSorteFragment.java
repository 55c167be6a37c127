/*
 * Builds its whole screen in onCreateView from two reads of a local database service: a
 * UsuarioSorte record, whose id is shown as a formatted number, and a list of DiaSorteio entries,
 * each turned into one list row. A warning dialog appears when that list is null or empty. A
 * button opens an external site through the system's browser.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.adapter.AppSorteAdapter;
import br.com.qualevex.amip002.adapter.ArrayAdapter;
import br.com.qualevex.amip002.adapter.interfaces.Item;
import br.com.qualevex.amip002.modelos.DiaSorteio;
import br.com.qualevex.amip002.modelos.UsuarioSorte;
import br.com.qualevex.amip002.sql.AppSorteBancoServico;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.ListViewRmtc;
import br.com.qualevex.amip002.util.StaticsUtils;

import java.util.ArrayList;
import java.util.List;

public class AppSorteFragment extends Fragment{

    public View viewAppSorte;
    public ListViewRmtc listaSorteios;
    public Button btnHotsite;
    /**
     * Filled once in onCreateView and read by mostraSorteios to build the rows.
     */
    private ArrayList<DiaSorteio> sorteios;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        AppSorteBancoServico servico = new AppSorteBancoServico(getContext());
        UsuarioSorte sorte = servico.obterUsuarioSorte();
        sorteios = servico.obterDiasDosSorteios();
        viewAppSorte = inflater.inflate(R.layout.app_sorte_layout, container, false);
        btnHotsite = viewAppSorte.findViewById(R.id.btn_hotsite);
        ((ImageView) viewAppSorte.findViewById(R.id.top)).setImageBitmap
                (StaticsUtils.loadBitmap(R.drawable.banner_appsorte, this.getResources()));
        EditText numero = viewAppSorte.findViewById(R.id.numero_sorte);
        // An id of 0 is treated as having no identifier and shows a fixed message instead of a
        // number.
        if(sorte.getIdSorte() == 0) {
            numero.setText("Identificador Indisponível");
        } else {
            String num = String.valueOf(sorte.getIdSorte());
            // Puts a dot after the third digit, e.g. 123456 becomes "123.456". A shorter value
            // is shown as it is.
            numero.setText(num.length() < 3 ? num : String.format("%s.%s", num.substring(0, 3), num.substring(3)));
        }
        if (sorteios==null || sorteios.size() == 0) {
            DialogUtils.exibirDialogAviso(viewAppSorte.getContext(), "Aviso", "Sorteios Indisponíveis");
        }
        
        listaSorteios = viewAppSorte.findViewById(R.id.list_view_app_sorte);
        setOnClickListeners();
        mostraSorteios();
        return viewAppSorte;
    }

    /**
     * Wraps each DiaSorteio in an AppSorteAdapter item and sets one ArrayAdapter over that list,
     * so the rows keep the order in which the database service returned the entries.
     */
    private void mostraSorteios() {

        List<Item> listGeneric = new ArrayList<>();

        for (DiaSorteio sorteio : sorteios) {
            listGeneric.add(new AppSorteAdapter(getContext(), sorteio));
        }

        ArrayAdapter adapter = new ArrayAdapter(getContext(), listGeneric);
        listaSorteios.setAdapter(adapter);

    }

    private void setOnClickListeners() {
        btnHotsite.setOnClickListener(view -> {
            irParaHotsite();
        });
    }

    /**
     * Opens the site with an ACTION_VIEW intent so the system chooses the app; startActivity
     * requires the fragment to be attached.
     */
    public void irParaHotsite() {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transporte.example"));
        startActivity(it);
    }
}
