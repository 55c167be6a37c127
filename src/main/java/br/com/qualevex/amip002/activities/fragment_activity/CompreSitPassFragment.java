/*
 * Screen for a detailed search whose work is done by BuscaDetalhadaSitPassControle. The fragment
 * only inflates compre_sitpass_layout and keeps the root in viewSitPass. The controller is built
 * in the constructor and started in onActivityCreated with this fragment and its activity. None of
 * the public view fields are assigned in this class.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.controles.BuscaDetalhadaSitPassControle;

public class CompreSitPassFragment extends Fragment {

    public RelativeLayout btnBuscar;
    public ImageView imageSeta;
    public EditText editPontoParada, editEndereco;
    public AutoCompleteTextView autoCompleteCidade, autoCompleteBairro;
    public RelativeLayout relativeCidadeBairroEndereco;
    public View viewSitPass;
    private BuscaDetalhadaSitPassControle buscaDetalhadaSitPassControle;

    public CompreSitPassFragment() {
        this.buscaDetalhadaSitPassControle = new BuscaDetalhadaSitPassControle();
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.compre_sitpass_layout, container, false);
        // viewSitPass keeps the root so the controller can reach the views through the fragment.
        viewSitPass = view;

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so viewSitPass is already set when the controller starts.
        buscaDetalhadaSitPassControle.onStartControler(this, getActivity());
    }
}
