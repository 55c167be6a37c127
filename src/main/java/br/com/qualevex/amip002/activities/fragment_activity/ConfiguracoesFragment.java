/*
 * Settings screen whose logic lives in ConfiguracoesControler. The fragment inflates
 * activity_configuracoes, keeps the root in the public viewConfiguracoes field, and in
 * onActivityCreated starts a new controller with the activity and this fragment. The public button
 * and text fields are not assigned in this class.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.controles.ConfiguracoesControler;

public class ConfiguracoesFragment extends Fragment {

    public View viewConfiguracoes;
    public Button btnPontosLinhas, btnDeslogar, btnSitPass;
    public TextView textUltimoDownload;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The local variable shadows the field and is copied into it on the next line.
        View viewConfiguracoes = inflater.inflate(R.layout.activity_configuracoes, container, false);
        this.viewConfiguracoes = viewConfiguracoes;
        return viewConfiguracoes;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireActivity throws if the fragment is not attached. The controller instance is not
        // kept.
        new ConfiguracoesControler(requireActivity()).startFragmentControler(this);

    }
}
