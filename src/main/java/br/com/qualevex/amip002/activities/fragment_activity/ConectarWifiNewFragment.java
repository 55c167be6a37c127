/*
 * First Wi-Fi connection step: a single button asks MainActivity to switch to the WI_FI_VIDEO
 * screen.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.controles.ConectarWifiNewControle;
import br.com.qualevex.amip002.enums.MenuEnum;

public class ConectarWifiNewFragment extends Fragment {

    public Button btnStep1;
    private ConectarWifiNewControle controler;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_conectar_wifi_new, container, false);
        btnStep1 = view.findViewById(R.id.btn_step1);
        // The click casts the host to MainActivity, so this fragment only works inside it.
        btnStep1.setOnClickListener(
                v -> {
                    // A verbose log entry is written on each tap before switching screens.
                    Log.v("TACLICANDO", "CLICADO");
                    ((MainActivity) getActivity()).updateFragment(MenuEnum.WI_FI_VIDEO);

                }
        );
        return view;
    }
}
