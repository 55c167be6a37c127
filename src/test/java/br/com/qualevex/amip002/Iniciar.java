/*
 * Launches the app as the launcher would and prints a text snapshot: server URL, side-menu titles,
 * toolbar action titles, visible texts, visible map markers and any dialogs still open. It asserts
 * nothing and fails only if something throws along the way.
 */
package br.com.qualevex.amip002;

import android.app.Dialog;
import android.view.Menu;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;

import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.MapaFragment;
import br.com.qualevex.amip002.modelos.listas.ItemSliding;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Início do app (o comando do README): sobe o servidor de substituição, abre a MainActivity sob o
 * Robolectric como o Android abre o launcher e escreve o que a tela mostra.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        // The first-run variant, so the first-time prompt is left to show up in the dialog
        // section.
        MainActivity activity = AppRodando.iniciarPelaPrimeiraVez().get();
        // The condition is always false, so all 4 s are spent pumping the looper while the app's
        // requests get answers.
        AppRodando.esperar(() -> false, 4000);

        StringBuilder tela = new StringBuilder("\n== Servidor: ").append(AppRodando.servidor().url());
        tela.append("\n== Menu lateral:");
        ListAdapter menu = activity.mDrawerList.getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            // Only ItemSliding entries carry a title; any other row in the adapter is skipped.
            if (menu.getItem(i) instanceof ItemSliding) {
                tela.append("\n  ").append(((ItemSliding) menu.getItem(i)).getTitle());
            }
        }
        tela.append("\n== Barra: ");
        Menu acoes = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < acoes.size(); i++) {
            // Titles are joined with " | ", and none follows the last one.
            tela.append(acoes.getItem(i).getTitle()).append(i + 1 < acoes.size() ? " | " : "");
        }
        tela.append("\n== Tela:");
        for (String texto : AppRodando.textos(activity)) {
            tela.append("\n  ").append(texto);
        }
        tela.append("\n== Mapa:");
        for (Marker marcador : AppRodando.mapa(AppRodando.fragmento(activity, MapaFragment.class), R.id.map).getMarkers()) {
            // Hidden markers are left out, so only what the map shows is printed.
            if (marcador.isVisible()) {
                tela.append("\n  ").append(marcador.getTitle()).append(" ").append(marcador.getPosition());
            }
        }
        // The shadow keeps every dialog ever shown, so those already dismissed are skipped.
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            if (!dialogo.isShowing()) continue;
            tela.append("\n== Diálogo:");
            for (String texto : AppRodando.textos(dialogo.getWindow().getDecorView())) {
                tela.append("\n  ").append(texto);
            }
        }
        System.out.println(tela);
    }
}
