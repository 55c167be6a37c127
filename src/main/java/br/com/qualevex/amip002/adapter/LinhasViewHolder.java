/*
 * Fills one row of a line list: it shows the line number, padded with a zero when short, and on
 * tap sends the hosting activity back.
 */
package br.com.qualevex.amip002.adapter;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.modelos.InformacaoLinha;

public class LinhasViewHolder extends ViewHolderBind<InformacaoLinha> {

    private TextView txtLinha;

    public LinhasViewHolder(RecyclerView parent) {
        super(parent, R.layout.item_list_linha);

        txtLinha = itemView.findViewById(R.id.txt_linha);
    }

    @Override
    public void onBindViewHolder(InformacaoLinha info, int position) {
        // One zero is added for any length under three, so "5" shows as "05" and "42" as "042".
        txtLinha.setText(info.getLinha().length() < 3 ? "0" + info.getLinha() : info.getLinha());

        itemView.setOnClickListener(v -> {
            Activity activity = (Activity) itemView.getContext();
            activity.onBackPressed();
        });
    }

}
