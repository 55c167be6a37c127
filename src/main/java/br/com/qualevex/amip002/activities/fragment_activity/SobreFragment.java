/*
 * Shows the About screen. After the view exists, it makes one text view open an external web page
 * in whatever app handles ACTION_VIEW intents.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;

/**
 * Essa classe mostra a tela do Menu "Sobre".
 */
public class SobreFragment extends Fragment {

    public View view;
    public TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_sobre, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        textView = view.findViewById(R.id.supera_tecnlogia);
        // startActivity throws ActivityNotFoundException when no installed app can handle the VIEW
        // intent.
        textView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://www.app-developer.example"))));
    }
}
