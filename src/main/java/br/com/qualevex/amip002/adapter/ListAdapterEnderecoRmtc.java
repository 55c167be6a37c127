/*
 * Supplies a list widget with one text row per stop result, showing the stop's address. It shares
 * the row layout of the prediction list and reuses recycled views instead of inflating again.
 */
package br.com.qualevex.amip002.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.application.RMTC;
import br.com.qualevex.amip002.servicos.rmtc.PontoRequisicaoServico;

import java.util.List;

public class ListAdapterEnderecoRmtc  extends BaseAdapter {

    private List<PontoRequisicaoServico.RespostaPontoLinhas> lista;
    private LayoutInflater inflater;

    public ListAdapterEnderecoRmtc(List<PontoRequisicaoServico.RespostaPontoLinhas> lista){
        this.lista = lista;
        inflater = (LayoutInflater) RMTC.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so the widget requests none and getView is not
        // reached.
        if (lista != null && lista.size() > 0) {
            return lista.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // The position index is returned as the item, not the stop entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // Inflated with no parent, and only when the widget has no view to recycle for this
            // slot.
            convertView = inflater.inflate(R.layout.item_list_endereco, null);
        }

        TextView endereco = convertView.findViewById(R.id.descricao);
        endereco.setText(lista.get(position).getEndereco());

        return convertView;
    }
}
