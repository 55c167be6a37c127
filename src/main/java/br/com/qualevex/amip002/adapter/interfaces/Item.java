package br.com.qualevex.amip002.adapter.interfaces;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One list row that builds its own view, for adapter.ArrayAdapter.
 */
public interface Item {

    View getView(LayoutInflater inflater, View convertView);

    /**
     * Must lie in 0..1, the range of ArrayAdapter.getViewTypeCount.
     */
    int getViewType();

    String getId();
}
