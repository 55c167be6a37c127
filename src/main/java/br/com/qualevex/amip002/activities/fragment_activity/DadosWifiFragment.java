/*
 * Form screen for Wi-Fi data whose setup happens entirely in the DadosWifiControle constructor.
 * The fragment inflates layout_dados_wifi, keeps the root for getViewDadosWifi, and builds the
 * controller with itself in onActivityCreated. The public view fields are not assigned in this
 * class.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.controles.DadosWifiControle;

public class DadosWifiFragment extends Fragment {

    private View viewDadosWifi;
    public RelativeLayout btnConectarWifi;
    public EditText editCpf;
    public TextView txtDataNascimento;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        viewDadosWifi = inflater.inflate(R.layout.layout_dados_wifi, container, false);
        return viewDadosWifi;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the constructor runs; the controller reference is not stored.
        new DadosWifiControle(this);
    }

    /**
     * Returns the root inflated in onCreateView, or null before it has run.
     */
    public View getViewDadosWifi() {
        return viewDadosWifi;
    }
}
