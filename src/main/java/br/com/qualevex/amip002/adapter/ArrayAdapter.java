package br.com.qualevex.amip002.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.qualevex.amip002.adapter.interfaces.Item;

import java.util.List;

/**
 * The twin of ArrayAdapterGeoposicao for plain Items. It keeps the caller's list, so a caller may
 * change that list and call notifyDataSetChanged.
 */
public class ArrayAdapter extends android.widget.ArrayAdapter<Item> {
    private LayoutInflater mInflater;

    public ArrayAdapter(Context context, List<Item> items) {
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(mInflater, convertView);
    }

    public enum RowType {
        LIST_ITEM,
        HEADER_ITEM;
    }
}
