/*
 * Generic adapter that creates row holders of a given ViewHolderBind subclass by reflection and
 * binds each list item to its holder by position.
 */
package br.com.qualevex.amip002.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerViewAdapter<M> extends RecyclerView.Adapter<ViewHolderBind<M>> {

    private final Class<?> type;
    private final ArrayList<M> list;

    public RecyclerViewAdapter(Class<? extends ViewHolderBind<M>> type, ArrayList<M> list) {
        this.type = type;
        this.list = list;
    }

    @Override
    public ViewHolderBind<M> onCreateViewHolder(ViewGroup parent, int viewType) {
        return create(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolderBind<M> holder, int position) {
        holder.onBindViewHolder(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private ViewHolderBind<M> create(ViewGroup parent) {
        // The holder needs a constructor whose parameter type is exactly the parent's runtime
        // class, as LinhasViewHolder(RecyclerView) has for a plain RecyclerView. On any failure
        // the trace is printed and null is returned.
        try {
            return (ViewHolderBind<M>) type
                    .getDeclaredConstructor(parent.getClass())
                    .newInstance(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
