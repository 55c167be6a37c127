/*
 * Base RecyclerView holder that inflates the given layout against the parent without attaching it;
 * subclasses fill it from a model.
 */
package br.com.qualevex.amip002.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolderBind<M> extends RecyclerView.ViewHolder {

    public ViewHolderBind(ViewGroup parent, Integer layoutID) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false));
    }

    public abstract void onBindViewHolder(M model, int pos);
}
