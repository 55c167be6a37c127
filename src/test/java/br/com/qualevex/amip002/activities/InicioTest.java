/*
 * Drives MainActivity under Robolectric to check what the user sees at launch: the side menu
 * titles, the toolbar actions, the map as first screen, the start dialog and where its buttons
 * lead, the first-run warning, and favorites as home page. The static helpers tela and acao are
 * also imported by MulherSeguraTest and NavegacaoTest. Each test starts the activity through
 * AppRodando and reads dialogs back through AppRodando.dialogo, which yields null once no dialog
 * is showing.
 */
package br.com.qualevex.amip002.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.fragment_activity.ConfiguracoesFragment;
import br.com.qualevex.amip002.activities.fragment_activity.FavoritoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.MapaFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PlanejeSuaViagemFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.modelos.listas.ItemSliding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Início do app: menu lateral, barra, página inicial e o diálogo de início com seus três botões. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * Returns whatever fragment sits in frame_container. The wait is given a condition that never
     * holds, so it serves only as a 200 ms pause that lets pending fragment transactions and
     * posted work run before the lookup. Callers also use it with the result ignored, just to let
     * a click take effect.
     */
    public static Fragment tela(MainActivity a) {
        AppRodando.esperar(() -> false, 200);
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Toca um item da barra. */
    public static void acao(MainActivity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void abreComMenuBarraMapaEDialogoDeInicio() throws Exception {
        MainActivity a = AppRodando.iniciar().get();
        ListAdapter menu = a.mDrawerList.getAdapter();
        List<String> linhas = new ArrayList<>();
        // Only ItemSliding entries are collected, so any other adapter entries are left out and
        // the expected list holds just the eight titles.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItem(i) instanceof ItemSliding) linhas.add(((ItemSliding) menu.getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Início", "Compre SitPass", "Veja horários", "Planeje sua viagem", "Meus alarmes",
                "Fale conosco", "Configurações", "Sobre"), linhas);
        Menu acoes = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertTrue(acoes.findItem(R.id.action_search).isVisible());
        assertTrue(acoes.findItem(R.id.action_favorite).isVisible());
        assertTrue(acoes.findItem(R.id.action_security_woman).isVisible());
        // With no home page chosen yet, the first screen is the map.
        assertTrue(tela(a) instanceof MapaFragment);
        TextView versao = a.footerPerfil.findViewById(R.id.versao);
        assertEquals("1.0", versao.getText().toString());

        // The start dialog shows on its own at launch; btn_close dismisses it without changing the
        // screen.
        Dialog d = AppRodando.dialogo();
        d.findViewById(R.id.btn_close).performClick();
        assertNull(AppRodando.dialogo());
        assertTrue(tela(a) instanceof MapaFragment);
    }

    @Test
    public void dialogoDeInicioAbreOPlanejadorEOsHorariosDoPonto() throws Exception {
        MainActivity a = AppRodando.iniciar().get();
        Dialog d = AppRodando.dialogo();
        ((EditText) d.findViewById(R.id.et_origin)).setText("Avenida Central 100");
        ((EditText) d.findViewById(R.id.et_dest)).setText("Avenida Central 940");
        // Travel with both addresses filled hands them to the trip planner, which shows them in
        // its origin and destination fields.
        d.findViewById(R.id.btn_travel).performClick();
        assertNull(AppRodando.dialogo());
        PlanejeSuaViagemFragment plano = (PlanejeSuaViagemFragment) tela(a);
        assertEquals("Avenida Central 100", plano.meuLocalOrigem.getText().toString());
        assertEquals("Avenida Central 940", plano.meuLocalDestino.getText().toString());

        // Going back to INICIO shows the start dialog again, so the stop search can be tried from
        // it.
        a.updateFragment(br.com.qualevex.amip002.enums.MenuEnum.INICIO);
        d = AppRodando.dialogo();
        ((EditText) d.findViewById(R.id.et_number_stop)).setText("1003");
        d.findViewById(R.id.btn_stop).performClick();
        PontosFragment pontos = (PontosFragment) tela(a);
        // The stop's lines may arrive late, so the test waits up to 5000 ms for more than one row
        // before checking the header text.
        assertTrue(AppRodando.esperar(() -> pontos.listLinhas.getChildCount() > 1, 5000));
        assertEquals("Ponto 1003", pontos.txtPonto.getText().toString());
    }

    /** O aviso da primeira vez (baixar os pontos agora?) aparece uma vez só; Sim abre as Configurações. */
    @Test
    public void avisoDaPrimeiraVezAbreConfiguracoesUmaVezSo() throws Exception {
        ActivityController<MainActivity> c = AppRodando.iniciarPelaPrimeiraVez();
        MainActivity a = c.get();
        // On a first run the dialog shown is an AlertDialog. Its warning text is found by
        // collecting every text under its decor view.
        AlertDialog aviso = (AlertDialog) AppRodando.dialogo();
        assertTrue(AppRodando.textos(aviso.getWindow().getDecorView()).contains(a.getString(R.string.aviso_primeiro_login_pontos)));
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(tela(a) instanceof ConfiguracoesFragment);
        // The activity is torn down before a second first-run start, which checks that the warning
        // is remembered and not repeated.
        c.pause().stop().destroy();

        a = AppRodando.iniciarPelaPrimeiraVez().get();
        assertNotNull(AppRodando.dialogo().findViewById(R.id.btn_close)); // só o diálogo de início
    }

    /** Quem marcou favoritos como página inicial abre o app nos favoritos, sem o diálogo de início. */
    @Test
    public void favoritosComoPaginaInicial() throws Exception {
        ActivityController<MainActivity> c = AppRodando.iniciar();
        MainActivity a = c.get();
        AppRodando.dialogo().dismiss();
        acao(a, R.id.action_favorite);
        FavoritoFragment fav = (FavoritoFragment) tela(a);
        // Clicking the checkbox marks favorites as home page. The controller is then torn down so
        // that the next start reads that choice.
        fav.checkBoxPaginaInicial.performClick();
        c.pause().stop().destroy();

        a = AppRodando.iniciar().get();
        assertTrue(tela(a) instanceof FavoritoFragment);
        assertNull(AppRodando.dialogo());
        // Voltar de outra tela leva aos favoritos, não ao mapa.
        a.mDrawerList.performItemClick(null, 2, 2);
        tela(a);
        a.onBackPressed();
        assertTrue(tela(a) instanceof FavoritoFragment);
    }
}
