/*
 * Supplies a list widget with one text row per place autocomplete prediction, showing each
 * prediction's full text. Rows are inflated once and then reused whenever the widget hands back a
 * recycled view.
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

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

public class ListAdapterEndereco extends BaseAdapter {

    private List<AutocompletePrediction> lista;
    private LayoutInflater inflater;

    public ListAdapterEndereco(List<AutocompletePrediction> lista){
        this.lista = lista;
        inflater = (LayoutInflater) RMTC.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so the widget asks getView for no index.
        if (lista != null && lista.size() > 0) {
            return lista.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position index itself rather than the prediction at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_list_endereco, null);
        }

        TextView endereco = convertView.findViewById(R.id.descricao);
        // Passing null to getFullText asks for the plain text with no style on the matched parts.
        endereco.setText(lista.get(position).getFullText(null));

        return convertView;
    }
}
