/*
 * Tests the favourites screen: starring a line at a stop, saving a planned trip, removing
 * favourites by swipe or long press, and making favourites the home page. Favourites are created
 * either through the UI, reusing AlarmesTest.linhaDoPonto to reach a stop's line row, or written
 * straight through the DAOs. abrirFavoritos opens the screen from the toolbar menu, and results
 * are read both from the screen texts and from the DAOs. The database is reset before and after
 * every test, so state written here never leaks into another test.
 */
package br.com.qualevex.amip002.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.FavoritoFragment;
import br.com.qualevex.amip002.modelos.Linha;
import br.com.qualevex.amip002.modelos.PlanejarViagem;
import br.com.qualevex.amip002.modelos.PontoLinha;
import br.com.qualevex.amip002.modelos.PontoOnibus;
import br.com.qualevex.amip002.sql.dao.LinhaDao;
import br.com.qualevex.amip002.sql.dao.PlanejarViagemDao;
import br.com.qualevex.amip002.sql.dao.PontoDao;
import br.com.qualevex.amip002.sql.dao.PontoLinhaDao;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Favoritos: a estrela da linha num ponto, o trajeto salvo no planejador, a remoção e a página
 * inicial.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    @Before
    @After // o próximo teste, deste ou de outro arquivo, começa sem os alarmes e favoritos daqui
    public void bancoNovo() throws Exception {
        AppRodando.bancoNovo();
    }

    @Test
    public void linhaMarcadaNoPontoApareceNosFavoritosQueViramPaginaInicial() throws Exception {
        ActivityController<MainActivity> app = AppRodando.iniciar();
        MainActivity activity = app.get();
        // linhaDoPonto returns the row for line "007" at stop 1004; its star area marks the pair
        // as a favourite.
        AlarmesTest.linhaDoPonto(activity, 1004, "007").findViewById(R.id.relative_favorito).performClick();

        abrirFavoritos(activity);
        List<String> tela = AppRodando.textos(activity);
        // Passing the text list as the message shows everything on screen when the assertion
        // fails.
        assertTrue(tela.toString(), tela.contains("Ponto 1004 - Avenida Central, 460 - Setor Central"));
        activity.findViewById(R.id.checkbox_pagina_inicial).performClick();
        // The first activity is destroyed so the next start is a fresh launch that reads the saved
        // home-page choice.
        app.pause().stop().destroy();

        MainActivity deNovo = AppRodando.iniciar().get();
        // atual returns the last fragment the manager holds, which here must be the favourites
        // screen.
        assertTrue(atual(deNovo) instanceof FavoritoFragment);
        assertTrue(AppRodando.textos(deNovo).contains("Ponto 1004 - Avenida Central, 460 - Setor Central"));
    }

    @Test
    public void trajetoSalvoNoPlanejadorAbreOPlanejadorComSeusEnderecos() throws Exception {
        MainActivity activity = AppRodando.iniciar().get();
        // The dialog shown at start is the trip planner's origin and destination form.
        Dialog inicio = AppRodando.dialogo();
        ((EditText) inicio.findViewById(R.id.et_origin)).setText("Avenida Central 100");
        ((EditText) inicio.findViewById(R.id.et_dest)).setText("Avenida Central 940");
        inicio.findViewById(R.id.btn_travel).performClick();
        // The save-favourite button only becomes visible once a route has been planned, which may
        // take up to 8 s.
        assertTrue(AppRodando.esperar(() -> activity.findViewById(R.id.salvar_favoritos).getVisibility() == View.VISIBLE, 8000));
        activity.findViewById(R.id.salvar_favoritos).performClick();
        Dialog nome = AppRodando.dialogo();
        ((EditText) nome.findViewById(R.id.nome_favorito)).setText("Trabalho");
        nome.findViewById(R.id.btn_ok_favorito).performClick();

        abrirFavoritos(activity);
        ListView trajetos = activity.findViewById(R.id.lista_trajetos_favoritos);
        assertTrue(AppRodando.textos(trajetos).contains("Trabalho"));
        // Clicking the saved trip must reopen the planner with the same two addresses in its edit
        // fields.
        trajetos.performItemClick(trajetos.getChildAt(0), 0, 0);
        AppRodando.esperar(() -> false, 200);
        assertEquals("Avenida Central 100", ((TextView) activity.findViewById(R.id.edit_origem)).getText().toString());
        assertEquals("Avenida Central 940", ((TextView) activity.findViewById(R.id.edit_destino)).getText().toString());
    }

    /** Um trajeto favorito saído da minha localização planeja a partir da posição atual. */
    @Test
    public void trajetoFavoritoDaMinhaLocalizacaoPlanejaDaPosicaoAtual() throws Exception {
        MainActivity activity = AppRodando.iniciar().get();
        PlanejarViagem trajeto = new PlanejarViagem();
        // An empty origin is how the favourite stands for the current location.
        trajeto.setEnderecoOrigem("");
        trajeto.setEnderecoDestino("Rua das Palmeiras 1060"); // pela linha 7, que passa perto daqui
        trajeto.setNomeFavorito("Casa");
        // The removal test queries tipo_favorito with this same value, so trips saved with it are
        // the ones listed as favourites.
        trajeto.setTipo("a");
        trajeto.setDataHistorico(Calendar.getInstance());
        new PlanejarViagemDao(activity).salvar(trajeto);

        abrirFavoritos(activity);
        ListView trajetos = activity.findViewById(R.id.lista_trajetos_favoritos);
        trajetos.performItemClick(trajetos.getChildAt(0), 0, 0);
        // The null check is needed because the planner's view may not exist yet while the screen
        // is loading.
        assertTrue(AppRodando.esperar(() -> activity.findViewById(R.id.salvar_favoritos) != null
                && activity.findViewById(R.id.salvar_favoritos).getVisibility() == View.VISIBLE, 8000));
    }

    @Test
    public void arrastarOuSegurarExcluiOFavoritoDaTabela() throws Exception {
        MainActivity activity = AppRodando.iniciar().get();
        PontoOnibus ponto = new PontoOnibus();
        ponto.setId(1004);
        ponto.setStrEndereco("Avenida Central, 460");
        new PontoDao(activity).salvar(ponto);
        for (String numero : new String[]{"7", "20"}) {
            Linha linha = new Linha();
            linha.setId(numero);
            linha.setStrNomeDaLinha("Linha " + numero);
            new LinhaDao(activity).salvar(linha);
            PontoLinha favorita = new PontoLinha();
            favorita.setNumeroPonto(1004);
            favorita.setNumeroLinha(numero);
            favorita.setFavorito(true);
            new PontoLinhaDao(activity).salvar(favorita);
        }
        PlanejarViagem trajeto = new PlanejarViagem();
        trajeto.setEnderecoOrigem("Avenida Central 100");
        trajeto.setEnderecoDestino("Avenida Central 940");
        trajeto.setNomeFavorito("Trabalho");
        trajeto.setTipo("a");
        trajeto.setDataHistorico(Calendar.getInstance());
        new PlanejarViagemDao(activity).salvar(trajeto);

        abrirFavoritos(activity);
        ListView linhas = activity.findViewById(R.id.lista_linhas_favoritas);
        arrastarEExcluir(linhas, 0);
        List<PontoLinha> restantes = new PontoLinhaDao(activity).recuperaPorParametro("favorito", "1");
        assertEquals(1, restantes.size());
        assertEquals("20", restantes.get(0).getNumeroLinha());

        // Long press opens a confirmation; after "yes", idling the looper lets the deletion finish
        // before the DAO is queried.
        linhas.getChildAt(0).performLongClick();
        ((AlertDialog) AppRodando.dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new PontoLinhaDao(activity).recuperaPorParametro("favorito", "1").isEmpty());

        // Swiping the trip row must remove it both from the database and from the screen.
        arrastarEExcluir(activity.findViewById(R.id.lista_trajetos_favoritos), 0);
        assertTrue(new PlanejarViagemDao(activity).recuperaPorParametro("tipo_favorito", "a").isEmpty());
        assertFalse(AppRodando.textos(activity).toString(), AppRodando.textos(activity).contains("Trabalho"));
    }

    /** Favoritos cuja linha ou ponto não estão mais no banco ficam fora da lista sem tomar o lugar de outro. */
    @Test
    public void favoritoSemLinhaOuPontoNoBancoNaoTomaOLugarDeOutro() throws Exception {
        MainActivity activity = AppRodando.iniciar().get();
        for (Object[] par : new Object[][]{{1004, "999"}, {1099, "20"}}) { // não há linha 999 nem ponto 1099
            PontoLinha favorita = new PontoLinha();
            favorita.setNumeroPonto((Integer) par[0]);
            favorita.setNumeroLinha((String) par[1]);
            favorita.setFavorito(true);
            new PontoLinhaDao(activity).salvar(favorita);
        }
        AlarmesTest.linhaDoPonto(activity, 1004, "007").findViewById(R.id.relative_favorito).performClick();

        abrirFavoritos(activity);
        ListView linhas = activity.findViewById(R.id.lista_linhas_favoritas);
        // Only the valid favourite from the UI is listed, so the count is 1, not 3.
        assertEquals(1, linhas.getAdapter().getCount());
        linhas.getChildAt(0).performLongClick();
        ((AlertDialog) AppRodando.dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        for (PontoLinha favorita : new PontoLinhaDao(activity).recuperaPorParametro("favorito", "1")) {
            // Deleting row 0 must remove the valid favourite; if the orphans had shifted the row
            // indexes, an orphan would be deleted instead and this check would fail.
            assertTrue(favorita.getNumeroPonto() == 1099 || favorita.getNumeroLinha().equals("999"));
        }
    }

    private static void abrirFavoritos(MainActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        // The never-true condition just runs the main looper for 200 ms so the favourites screen
        // can open.
        AppRodando.esperar(() -> false, 200);
    }

    /** Arrasta a linha da lista para a esquerda e toca em "Excluir". */
    private static void arrastarEExcluir(ListView lista, int posicao) {
        ViewGroup linha = (ViewGroup) lista.getChildAt(posicao);
        // Touches are sent at the vertical middle of the row.
        float y = linha.getTop() + linha.getHeight() / 2f;
        // The finger goes down at x 300, moves to 200 and then 50, and lifts at 50: a 250 px
        // leftward swipe.
        for (int[] toque : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
            long agora = SystemClock.uptimeMillis();
            // Each event is created with the current uptime and the list's own coordinates, then
            // dispatched to the list and recycled.
            MotionEvent evento = MotionEvent.obtain(agora, agora, toque[0], toque[1], y, 0);
            lista.dispatchTouchEvent(evento);
            evento.recycle();
        }
        // The delete button is taken as the first child of the row's first child; the next
        // assertion checks it really carries "Excluir".
        View excluir = ((ViewGroup) linha.getChildAt(0)).getChildAt(0);
        assertTrue(AppRodando.textos(excluir).contains("Excluir"));
        excluir.performClick();
        AppRodando.esperar(() -> false, 100);
    }

    private static Fragment atual(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Throws if the manager holds no fragments.
        return fragments.get(fragments.size() - 1);
    }
}
