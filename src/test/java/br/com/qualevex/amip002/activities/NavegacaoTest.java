/*
 * Exercises MainActivity navigation: every side-menu row and toolbar action, and how back walks
 * through open panels, the drawer and earlier screens before asking to exit. It also covers the
 * two ways LoginActivity is reached. It uses tela and acao from InicioTest, plus a menuAberto
 * helper that advances the drawer animation by hand.
 */
package br.com.qualevex.amip002.activities;

import static br.com.qualevex.amip002.activities.InicioTest.acao;
import static br.com.qualevex.amip002.activities.InicioTest.tela;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.fragment_activity.AlarmesFragment;
import br.com.qualevex.amip002.activities.fragment_activity.CompreSitPassFragment;
import br.com.qualevex.amip002.activities.fragment_activity.ConfiguracoesFragment;
import br.com.qualevex.amip002.activities.fragment_activity.FaleConoscoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.FavoritoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.MapaFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PlanejeSuaViagemFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.activities.fragment_activity.SobreFragment;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.sql.dao.UsuarioDao;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Navegação: linhas do menu, ações da barra, voltar, diálogo de saída e as aberturas da LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavegacaoTest {

    /**
     * Screens in menu order. The test clicks position i+1 to open TELAS[i], so position 2 opens
     * CompreSitPassFragment and position 7 opens ConfiguracoesFragment.
     */
    private static final Class<?>[] TELAS = {MapaFragment.class, CompreSitPassFragment.class, PontosFragment.class,
            PlanejeSuaViagemFragment.class, AlarmesFragment.class, FaleConoscoFragment.class,
            ConfiguracoesFragment.class, SobreFragment.class};

    /** Deixa a animação do menu lateral terminar (o Robolectric não desenha) e diz se ele ficou aberto. */
    private static boolean menuAberto(MainActivity a) {
        // Twenty steps of 50 ms run one second of looper time. Calling computeScroll after each
        // step moves the drawer's scroller on, since nothing is drawn to do it.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.mDrawerLayout.computeScroll();
        }
        return a.mDrawerLayout.isDrawerOpen(a.mDrawerList);
    }

    @Test
    public void cadaLinhaDoMenuECadaAcaoDaBarraAbremSuaTela() throws Exception {
        MainActivity a = AppRodando.iniciar().get();
        for (int i = 0; i < TELAS.length; i++) {
            // Opening without animation makes the drawer open at once, so the next assertion
            // holds. Choosing a row must then close it.
            a.mDrawerLayout.openDrawer(a.mDrawerList, false);
            assertTrue(a.mDrawerLayout.isDrawerOpen(a.mDrawerList));
            a.mDrawerList.performItemClick(null, i + 1, i + 1);
            assertEquals(TELAS[i], tela(a).getClass());
            assertFalse(menuAberto(a));
        }
        // Busca fora do mapa abre o mapa com a barra de busca aberta; de novo, fecha a barra.
        acao(a, R.id.action_search);
        MapaFragment mapa = (MapaFragment) tela(a);
        assertEquals(View.VISIBLE, mapa.relativeEdit.getVisibility());
        // A second search tap on the map hides the bar again. The favorite action likewise toggles
        // between favorites and the map.
        acao(a, R.id.action_search);
        assertEquals(View.GONE, mapa.relativeEdit.getVisibility());
        acao(a, R.id.action_favorite);
        assertTrue(tela(a) instanceof FavoritoFragment);
        acao(a, R.id.action_favorite);
        assertTrue(tela(a) instanceof MapaFragment);
    }

    @Test
    public void voltarPassaPelasTelasAbertasEPedeParaSair() throws Exception {
        // A logged-in user is saved first, so the end of the test can check that exiting logged it
        // out.
        Usuario logado = new Usuario();
        logado.setLogado(true);
        new UsuarioDao(RuntimeEnvironment.getApplication()).salvar(logado);
        ActivityController<MainActivity> c = AppRodando.iniciar();
        MainActivity a = c.get();
        Fragment mapa = tela(a);
        Dialog d = AppRodando.dialogo();
        ((EditText) d.findViewById(R.id.et_number_stop)).setText("1003");
        d.findViewById(R.id.btn_stop).performClick();
        PontosFragment pontos = (PontosFragment) tela(a);
        // Waits up to 5000 ms for the search panel to hide, which happens once the stop result
        // shows.
        AppRodando.esperar(() -> pontos.linearBuscarPonto.getVisibility() != View.VISIBLE, 5000);
        // The first back brings the stop search back inside the same fragment. Only the second
        // back returns to the map, which is the same instance as before.
        a.onBackPressed();
        assertSame(pontos, tela(a));
        assertEquals(View.VISIBLE, pontos.linearBuscarPonto.getVisibility());
        a.onBackPressed();
        assertSame(mapa, tela(a));

        a.mDrawerList.performItemClick(null, 2, 2);
        assertTrue(tela(a) instanceof CompreSitPassFragment);
        a.mDrawerLayout.openDrawer(a.mDrawerList, false);
        // With the drawer open, back only closes it and the screen stays.
        a.onBackPressed();
        assertFalse(menuAberto(a));
        assertTrue(tela(a) instanceof CompreSitPassFragment);
        a.onBackPressed();
        mapa = tela(a);
        acao(a, R.id.action_search);
        // Back with the map search bar open closes the bar and keeps the map.
        a.onBackPressed();
        assertEquals(View.GONE, ((MapaFragment) mapa).relativeEdit.getVisibility());
        assertSame(mapa, tela(a));
        // Back on the bare map asks to exit. The negative button keeps the activity; the positive
        // one finishes it.
        a.onBackPressed();
        AlertDialog sair = (AlertDialog) AppRodando.dialogo();
        sair.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        tela(a);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) AppRodando.dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tela(a);
        assertTrue(a.isFinishing());
        c.destroy();
        // After destroy, no row with logado equal to "1" remains.
        assertTrue(new UsuarioDao(a).recuperaPorParametro("logado", "1").isEmpty());
    }

    /** Sair pelas Configurações e o link "wifi" sem usuário logado levam à LoginActivity, que abre. */
    @Test
    public void loginAbrePelasConfiguracoesEPeloLinkWifi() throws Exception {
        MainActivity a = AppRodando.iniciar().get();
        // Position 7 opens ConfiguracoesFragment. Confirming logout there starts LoginActivity and
        // finishes MainActivity.
        a.mDrawerList.performItemClick(null, 7, 7);
        ((ConfiguracoesFragment) tela(a)).btnDeslogar.performClick();
        ((AlertDialog) AppRodando.dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tela(a);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNotNull(Robolectric.buildActivity(LoginActivity.class, login).setup().get());

        MainActivity b = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("rmtc://wifi"))).setup().get();
        login = shadowOf(b).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("conectando_wifi", false));
        assertTrue(b.isFinishing());
        assertNotNull(Robolectric.buildActivity(LoginActivity.class, login).setup().get());
    }
}
