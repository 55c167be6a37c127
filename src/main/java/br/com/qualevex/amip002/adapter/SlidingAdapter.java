package br.com.qualevex.amip002.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.modelos.listas.ItemSliding;

import java.util.List;

/**
 * Fills the side menu rows, each with an icon and a title.
 */
public class SlidingAdapter extends BaseAdapter {

    private Context context;
    private List<ItemSliding> itemSliding;

    public SlidingAdapter(Context context, List<ItemSliding> itemSliding) {
        this.context = context;
        this.itemSliding = itemSliding;
    }

    /** obtem a view para aquele item da lista
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout's root layout attributes are not applied.
            convertView = mInflater.inflate(R.layout.item_list_sliding, null);
        }

        // pega os componentes da tela
        ImageView imgIcon = convertView.findViewById(R.id.icon);
        TextView txtTitle = convertView.findViewById(R.id.title);

        // busca a linha no array de acordo com a posicao
        ItemSliding linha = itemSliding.get(position);

        // seta os valores nos componentes
        imgIcon.setImageResource(linha.getIcon());
        txtTitle.setText(linha.getTitle());
        // The title is also set as the row's description, so accessibility reads the title.
        convertView.setContentDescription(linha.getTitle());

        return convertView;
    }


    /** retorna a quantidade de itens para a lista
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return itemSliding.size();
    }

    /** recupera o item da linha de acordo com a posicao
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return itemSliding.get(position);
    }

    /** retorna o id daquela linha atual
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // This returns the first index of an equal item. It matches the position unless an equal
        // item comes earlier. For example, in [a, b, a], position 2 gets id 0.
        return itemSliding.indexOf(getItem(position));
    }

}
