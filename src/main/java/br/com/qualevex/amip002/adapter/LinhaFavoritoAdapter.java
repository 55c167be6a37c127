/*
 * Renders one favourite-line row from strings given to the constructor: the R.string.ponto text
 * with the stop number and address, and the R.string.linha text with the line number and name. It
 * reuses convertView when one is passed and does no database access.
 */
package br.com.qualevex.amip002.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.adapter.interfaces.Item;

public class LinhaFavoritoAdapter implements Item {

    private Context context;
    private String numeroPonto;
    private String endPonto;
    private String numeroLinha;
    private String nomeLinha;

    public LinhaFavoritoAdapter(Context context, String numeroPonto, String endPonto, String numeroLinha, String nomeLinha) {
        this.context = context;
        this.numeroPonto = numeroPonto;
        this.endPonto = endPonto;
        this.numeroLinha = numeroLinha;
        this.nomeLinha = nomeLinha;
    }

    @Override
    public View getView(LayoutInflater inflator, View convertView) {
        View view;
        if (convertView == null) {
            view = inflator.inflate(R.layout.item_list_linha_favorito, null);
        } else {
            view = convertView;
        }
        TextView txtPonto = view.findViewById(R.id.ponto_mais_endereco);
        TextView txtLinha = view.findViewById(R.id.linha_mais_nome);

        // The values are joined exactly as given, so a null field appears as "null" in the row.
        txtPonto.setText(context.getResources().getText(R.string.ponto) + " " + numeroPonto + " - " + endPonto);
        txtLinha.setText(context.getResources().getText(R.string.linha) + " " + numeroLinha + " - " + nomeLinha);
        return view;
    }

    /**
     * Every favourite-line row reports view type 0.
     */
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public String getId() {
        return null;
    }
}
