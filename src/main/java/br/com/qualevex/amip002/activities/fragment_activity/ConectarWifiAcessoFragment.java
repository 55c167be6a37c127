/*
 * Shows the Wi-Fi access-granted layout with no behaviour of its own; the inflater is kept in li.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;

public class ConectarWifiAcessoFragment extends Fragment {

    LayoutInflater li;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        li = inflater;
        return inflater.inflate(R.layout.layout_wifi_acesso_concedido, container, false);
    }

}
