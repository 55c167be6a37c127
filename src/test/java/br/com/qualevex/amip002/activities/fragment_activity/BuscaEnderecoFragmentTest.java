/*
 * Drives the stop search end to end under Robolectric. buscar starts the app, taps the toolbar
 * search action, types into the map fragment's search field, fires that field's editor action,
 * then waits for BuscaEnderecoFragment and returns its result list. Every test reads the shared
 * activity field that buscar sets, so buscar must run first. The tests cover the listed rows and
 * their schedule and map buttons, the "my location" choice, the server's no-result message and a
 * network failure, polling with AppRodando.esperar because each result arrives asynchronously.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Busca de pontos pelo nome, a partir da lupa da barra: a lista, os horários de um ponto e o mapa.
 */
@RunWith(RobolectricTestRunner.class)
public class BuscaEnderecoFragmentTest {

    /**
     * Null until buscar assigns it; each test calls buscar before reading it.
     */
    private MainActivity activity;

    /** Abre o app, toca na lupa, digita o texto e confirma; devolve a lista de pontos achados. */
    private ListView buscar(String texto) throws Exception {
        activity = AppRodando.iniciar().get();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        MapaFragment mapa = AppRodando.fragmento(activity, MapaFragment.class);
        mapa.editBuscaPonto.setText(texto);
        // Passes the action bits of the field's own imeOptions, so the listener gets the same
        // action code the keyboard key would send; masking with IME_MASK_ACTION drops the flag
        // bits.
        mapa.editBuscaPonto.onEditorAction(mapa.editBuscaPonto.getImeOptions() & EditorInfo.IME_MASK_ACTION); // a tecla do teclado
        // The result fragment appears only after the search runs, so this polls for up to 2 s
        // instead of reading it at once.
        assertTrue(AppRodando.esperar(() -> AppRodando.fragmento(activity, BuscaEnderecoFragment.class) != null, 2000));
        return AppRodando.fragmento(activity, BuscaEnderecoFragment.class).getView().findViewById(R.id.lista_enderecos_encontrados);
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so a row can be read even if the
     * ListView has not laid it out.
     */
    private View linha(ListView lista, int i) {
        return lista.getAdapter().getView(i, null, lista);
    }

    @Test
    public void nomeListaOsPontosEAbreOsHorarios() throws Exception {
        ListView lista = buscar("Palmeiras");
        // The test expects exactly 8 matches for "Palmeiras"; the poll fails after 5 s if the
        // count differs.
        assertTrue(AppRodando.esperar(() -> lista.getAdapter().getCount() == 8, 5000));
        View tela = AppRodando.fragmento(activity, BuscaEnderecoFragment.class).getView();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layout_alerta).getVisibility());

        View primeira = linha(lista, 0);
        // The row's line button shows the stop number, which the schedule screen must later show
        // as "Ponto <number>".
        String ponto = ((Button) primeira.findViewById(R.id.button_linha)).getText().toString();
        assertTrue(AppRodando.textos(primeira).get(0).contains("Rua das Palmeiras"));
        primeira.findViewById(R.id.button_horarios).performClick();
        // Passes only when PontosFragment exists and its text includes that stop, not merely when
        // the screen has changed.
        assertTrue(AppRodando.esperar(() -> AppRodando.fragmento(activity, PontosFragment.class) != null
                && AppRodando.textos(activity).contains("Ponto " + ponto), 5000));
    }

    /** Numa tela de celular comum: o enquadramento deixa 150 px livres em cada borda do mapa. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void mapaDeUmPontoMostraSoEle() throws Exception {
        ListView lista = buscar("Palmeiras");
        assertTrue(AppRodando.esperar(() -> lista.getAdapter().getCount() == 8, 5000));
        // Index 2 is the third result, so the check is not limited to the first row.
        View terceira = linha(lista, 2);
        String ponto = ((Button) terceira.findViewById(R.id.button_linha)).getText().toString();
        terceira.findViewById(R.id.button_mapa).performClick();

        assertTrue(AppRodando.esperar(() -> AppRodando.fragmento(activity, MapaFragment.class) != null, 2000));
        GoogleMap mapa = AppRodando.mapa(AppRodando.fragmento(activity, MapaFragment.class), R.id.map);
        // The condition never holds, so this simply lets 3 s pass for the markers to settle before
        // they are read.
        AppRodando.esperar(() -> false, 3000);
        List<String> marcadores = new ArrayList<>();
        for (Marker m : mapa.getMarkers()) {
            marcadores.add(m.getTitle());
        }
        // The map must hold exactly one marker, titled with the chosen stop's number.
        assertEquals(List.of(ponto), marcadores);
    }

    @Test
    public void minhaLocalizacaoEscolheAPosicaoAtual() throws Exception {
        buscar("Palmeiras");
        AppRodando.fragmento(activity, BuscaEnderecoFragment.class).getView().findViewById(R.id.relative_minha_localizacao).performClick();
        assertTrue(activity.isMyLocationOrigem());
        // Choosing the current position sets a fixed label as the origin address and marks the
        // origin as "my location".
        assertEquals("Minha localização atual.", activity.getEnderecoOrigem().getEnderecoCompleto());
        // The origin latitude must equal the test position AppRodando.LATITUDE to within 1e-9.
        assertEquals(AppRodando.LATITUDE, activity.getEnderecoOrigem().getGeoPosicao().getLatitude(), 1e-9);
    }

    @Test
    public void nomeSemPontoMostraAMensagemDoServidor() throws Exception {
        buscar("Rua Inexistente");
        // Polls until a dialog exists and the text gathered from its decor view contains the
        // message; the next lines then check the full sentence with the quoted query.
        assertTrue(AppRodando.esperar(() -> AppRodando.dialogo() != null
                && AppRodando.textos(AppRodando.dialogo().getWindow().getDecorView()).toString().contains("Nenhum ponto encontrado"), 5000));
        Dialog dialogo = AppRodando.dialogo();
        assertNotNull(dialogo);
        assertTrue(AppRodando.textos(dialogo.getWindow().getDecorView()).contains("Nenhum ponto encontrado para \"Rua Inexistente\"."));
    }

    @Test
    public void semRedeABuscaParaEAvisa() throws Exception {
        // A rede cai: todo pedido vai a um proxy que não existe.
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            buscar("Palmeiras");
            assertTrue(AppRodando.esperar(() -> AppRodando.dialogo() != null && AppRodando.textos(AppRodando.dialogo()
                    .getWindow().getDecorView()).contains("Ocorreu um erro inesperado. Tente novamente."), 5000));
        } finally {
            // Cleared in finally so later tests get the network back even if the assertion above
            // fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        View tela = AppRodando.fragmento(activity, BuscaEnderecoFragment.class).getView();
        // After the error the search progress indicator must be hidden, not left spinning.
        assertEquals(View.GONE, tela.findViewById(R.id.progress_busca_end).getVisibility());
    }
}
