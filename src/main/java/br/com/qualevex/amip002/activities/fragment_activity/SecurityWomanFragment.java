package br.com.qualevex.amip002.activities.fragment_activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;

/**
 * Tela do menu "Mulher Segura" quando o aplicativo Mulher Segura não está instalado: explica o
 * serviço e leva à página do aplicativo na loja.
 */
public class SecurityWomanFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.security_woman_layout, container, false);
        view.findViewById(R.id.btn_baixar_app).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=com.go.ssp.mulhersegura"))));
        return view;
    }
}
