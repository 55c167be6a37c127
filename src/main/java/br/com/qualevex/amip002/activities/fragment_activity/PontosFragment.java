/*
 * Shows the bus-stop screen, whose searching and refreshing are done by PontoControle. Arguments
 * decide the start: a "Ponto" number triggers a search for that stop, and otherwise the search
 * form is shown. The onStop, onResume and onActivityCreated steps work together so a rebuilt view
 * searches the last selected stop again and the automatic refresh runs only while the fragment is
 * visible.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.controles.PontoControle;

public class PontosFragment extends Fragment {

    public View rootView;

    public EditText editPonto;

    public RelativeLayout btnEnviar;

    public ImageView imageRelogio, imageRelogioSeguinte, iconeSetaPonto;
    public TextView txtUltimaAtualizacao, txtPonto, txtEndPonto;
    public LinearLayout listLinhas;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View linearBuscarPonto;
    public View relativeMostraLinhasEncontradas;
    public boolean veioDoMapa = false;

    /**
     * Created with the fragment instance rather than the view, so pontoSelecionado survives a view
     * being destroyed and rebuilt.
     */
    private PontoControle controle = new PontoControle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.pontos_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The controller is started before reading the arguments, since both branches below call
        // into it.
        controle.startControler(this, getActivity());

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The key is read exactly as spelled here. When it is missing, veioDoMapa stays false.
            if (bundle.containsKey("mapa_favorio")) {
                veioDoMapa = bundle.getBoolean("mapa_favorio");
            }

            if (bundle.containsKey("Ponto")) {
                // The stop number from the arguments is searched immediately. A saved
                // pontoSelecionado from onStop arrives here the same way.
                controle.realizaBusca(bundle.getInt("Ponto"));
            } else {
                controle.setVisivelBuscaPonto();
            }
        } else {
            controle.setVisivelBuscaPonto();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Swipe-refresh is removed before the state is saved, and the timer is stopped last, once
        // the save has been attempted.
        controle.removerSwipeRefresh();
        try {

            // Stores the selected stop in the arguments so onActivityCreated searches it again
            // when the view is rebuilt. A fragment opened without arguments gets a bundle here.
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            getArguments().putInt("Ponto", controle.pontoSelecionado);
        } catch (Exception e) {
            e.printStackTrace();
        }
        controle.stopTimerRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the refresh that onStop stopped, so it runs only between onResume and onStop.
        controle.iniciarRefreshAutomatico();
    }

    public boolean onBackPressed(){
        return controle.onBackPressed();
    }

}
