/*
 * Shows the favourites screen. The fragment inflates the layout and, once the activity exists,
 * starts a FavoritoControle with the activity and itself. Its widget fields are public, so code
 * holding the fragment, such as that controller, can reach them.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.controles.FavoritoControle;
import br.com.qualevex.amip002.util.swipeitem.SwipeMenuListView;

public class FavoritoFragment extends Fragment {
    public View viewFavoritos;
    public RelativeLayout btnMapa;
    public ImageView imageSeta;
    public CheckBox checkBoxPaginaInicial;
    public SwipeMenuListView listaLinhasFavoritas;
    public SwipeMenuListView listaTrajetosFavoritos;
    /**
     * One controller per fragment instance, created with the fragment and started in
     * onActivityCreated.
     */
    private FavoritoControle favoritoControle = new FavoritoControle();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewFavoritos = inflater.inflate(R.layout.favoritos_layout, container, false);
        return viewFavoritos;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so viewFavoritos is already inflated when the controller
        // receives this fragment.
        favoritoControle.startControler(getActivity(),this);
    }
}
