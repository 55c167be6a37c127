/*
 * An ArrayAdapter that hands both view creation and view type to each ItemGeoposicao element,
 * passing one shared inflater; resource id 0 is given because every item inflates its own layout.
 */
package br.com.qualevex.amip002.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.qualevex.amip002.adapter.interfaces.ItemGeoposicao;

import java.util.List;

public class ArrayAdapterGeoposicao extends ArrayAdapter<ItemGeoposicao> {
    private LayoutInflater mInflater;

    public ArrayAdapterGeoposicao(Context context, List<ItemGeoposicao> items) {
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Android uses this count to size the recycling pools, so every item's getViewType must
        // return 0 or 1.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent ViewGroup is not forwarded; items inflate without a parent.
        return getItem(position).getView(mInflater, convertView);
    }

    public enum RowType {
        LIST_ITEM,
        HEADER_ITEM;
    }
}
