/*
 * Renders a planned trip either as a history row or as a favourite row. The choice is fixed in the
 * constructor by the trip's tipo, where "a" selects the favourite layout. A history row shows the
 * date, origin and destination, plus a remove icon that passes the trip to the OnClickListerner
 * callback. A favourite row shows the favourite's name with origin and destination. Both kinds set
 * the view id to the trip id and the tag to its tipo.
 */
package br.com.qualevex.amip002.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.adapter.interfaces.Item;
import br.com.qualevex.amip002.modelos.PlanejarViagem;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HistoricoAdapter implements Item {

    private PlanejarViagem planejarViagem;
    private boolean isFavorito = false;
    private OnClickListerner onClickListerner;


    public HistoricoAdapter(PlanejarViagem planejarViagem, OnClickListerner onClickListerner) {
        this.planejarViagem = planejarViagem;
        // getTipo() must not be null. Any tipo other than "a" is rendered as history.
        isFavorito = this.planejarViagem.getTipo().equals("a");
        this.onClickListerner = onClickListerner;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {

        View view;
        // A fresh layout is inflated every time, because history and favourite rows use different
        // layouts and convertView could be of either kind.
        if (!isFavorito) {
            view = inflater.inflate(R.layout.item_list_historico_planejar_viagem, null);
            iniciaDadosHistorico(view);
        } else {
            view = inflater.inflate(R.layout.item_list_favorito_planejar_viagem, null);
            iniciaDadosFavorito(view);
        }
        return view;
    }

    private void iniciaDadosHistorico(View view) {
        TextView mTxtData;
        TextView mTxtOrigem;
        TextView mTxtDestino;
        ImageView imgRemove;

        view.setId(planejarViagem.getId());
        view.setTag(planejarViagem.getTipo());

        mTxtData = view.findViewById(R.id.txt_data_historico);
        mTxtOrigem = view.findViewById(R.id.historico_endereco_origem);
        mTxtDestino = view.findViewById(R.id.historico_endereco_destino);
        imgRemove = view.findViewById(R.id.icone_remove);

        configuraData(mTxtData);
        mTxtDestino.setText(planejarViagem.getEnderecoDestino());
        mTxtOrigem.setText(planejarViagem.getEnderecoOrigem());

        if (!isFavorito) {
            imgRemove.setVisibility(View.VISIBLE);
            // Clicking the icon hands this row's trip to the listener given in the constructor.
            imgRemove.setOnClickListener(v -> {
                onClickListerner.onRemove(planejarViagem);
            });
        } else {
            imgRemove.setVisibility(View.GONE);
        }
        // The description reads "Histórico <origin> até <destination>".
        view.setContentDescription("Histórico " + planejarViagem.getEnderecoOrigem() + " até " + planejarViagem.getEnderecoDestino());

    }

    private void iniciaDadosFavorito(View view) {
        TextView txtOrigemFav;
        TextView txtDestinoFav;
        TextView txtNomeFav;

        view.setId(planejarViagem.getId());
        view.setTag(planejarViagem.getTipo());
        txtOrigemFav = view.findViewById(R.id.favorito_endereco_origem);
        txtDestinoFav = view.findViewById(R.id.favorito_endereco_destino);
        txtNomeFav = view.findViewById(R.id.titulo_favorito);
        txtOrigemFav.setText(planejarViagem.getEnderecoOrigem());
        txtDestinoFav.setText(planejarViagem.getEnderecoDestino());
        txtNomeFav.setText(planejarViagem.getNomeFavorito());

        view.setContentDescription(planejarViagem.getNomeFavorito());

    }

    /**
     * Shows the history date as dd/MM/yy. A null calendar leaves the text unchanged.
     */
    private void configuraData(TextView mTxtData) {
        Calendar calendar = planejarViagem.getDataHistorico();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        if (calendar != null)
            mTxtData.setText(format.format(calendar.getTime()));
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public String getId() {
        return null;
    }

    /**
     * A callback supplied by the list's owner, receiving the trip whose remove icon was tapped.
     */
    public interface OnClickListerner {
        void onRemove(PlanejarViagem planejarViagem);
    }


}
