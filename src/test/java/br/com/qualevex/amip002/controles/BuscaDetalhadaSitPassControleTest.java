/*
 * Drives the Compre SitPass screen in Robolectric and checks its search results on the map.
 * abrirCompreSitPass opens the screen through the side menu, stores the activity in the shared
 * field and waits until the city list has loaded. postosNoMapa reads that field, so it only works
 * after abrirCompreSitPass has run. Each test then fills a city and neighbourhood, or a stop
 * number, presses search, and polls the marker titles of the map fragment the search opens.
 */
package br.com.qualevex.amip002.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.CompreSitPassFragment;
import br.com.qualevex.amip002.activities.fragment_activity.MapaFragment;
import br.com.qualevex.amip002.enums.MenuEnum;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Compre SitPass: cidades e bairros do servidor, busca por endereço ou pelo número do ponto, e os
 * postos achados no mapa.
 */
@RunWith(RobolectricTestRunner.class)
public class BuscaDetalhadaSitPassControleTest {

    private MainActivity activity;

    private CompreSitPassFragment abrirCompreSitPass() throws Exception {
        activity = AppRodando.iniciar().get();
        // A menu entry's row in the drawer list sits one past its enum ordinal, so the +1 turns
        // the entry into its list position.
        int linha = MenuEnum.COMPRE_SITPASS.ordinal() + 1;
        // getView builds the row so performItemClick fires the drawer's item listener with a real
        // view, as a tap would.
        activity.mDrawerList.performItemClick(activity.mDrawerList.getAdapter().getView(linha, null, activity.mDrawerList), linha, linha);
        // The result of this wait is not checked; if the fragment never appears, tela is null and
        // the next line fails with a NullPointerException.
        AppRodando.esperar(() -> AppRodando.fragmento(activity, CompreSitPassFragment.class) != null, 2000);
        CompreSitPassFragment tela = AppRodando.fragmento(activity, CompreSitPassFragment.class);
        // The city adapter is only set once the cities arrive from the server, so any search
        // before this point would have no suggestions.
        assertTrue(AppRodando.esperar(() -> tela.autoCompleteCidade.getAdapter() != null, 5000));
        return tela;
    }

    /** Os postos de venda marcados no mapa aberto pela busca. */
    private List<String> postosNoMapa() {
        List<String> postos = new ArrayList<>();
        MapaFragment mapaFragment = AppRodando.fragmento(activity, MapaFragment.class);
        // Only a map opened by the search, marked by the "sitpass_open" argument, is read; any
        // other map yields an empty list, so the callers keep polling.
        if (mapaFragment != null && mapaFragment.getArguments() != null && mapaFragment.getArguments().containsKey("sitpass_open")) {
            GoogleMap mapa = AppRodando.mapa(mapaFragment, R.id.map);
            for (Marker m : mapa.getMarkers()) {
                postos.add(m.getTitle());
            }
        }
        return postos;
    }

    @Test
    public void enderecoDaCidadeEBairroMostraOsPostosNoMapa() throws Exception {
        CompreSitPassFragment tela = abrirCompreSitPass();
        // The server offers two cities.
        assertEquals(2, tela.autoCompleteCidade.getAdapter().getCount());

        // escolhe "Goiânia" na lista que o campo abre
        ListView sugestoes = new ListView(activity);
        sugestoes.setAdapter(tela.autoCompleteCidade.getAdapter());
        tela.autoCompleteCidade.setText("Goiânia");
        // The dropdown's click listener is called directly with a ListView holding the same
        // adapter, which is what the dropdown passes; the test relies on Goiânia being at position
        // 0.
        tela.autoCompleteCidade.getOnItemClickListener().onItemClick(sugestoes, null, 0, 0);
        // Picking the city starts loading its neighbourhoods; the adapter appears when they
        // arrive, eight for Goiânia.
        assertTrue(AppRodando.esperar(() -> tela.autoCompleteBairro.getAdapter() != null, 5000));
        assertEquals(8, tela.autoCompleteBairro.getAdapter().getCount());

        tela.autoCompleteBairro.setText("Setor Central");
        tela.btnBuscar.performClick();
        assertTrue(AppRodando.esperar(() -> postosNoMapa().contains("Ponto de Venda Banca Central"), 5000));
        // After the wait, the whole marker list must be exactly that one post, not just contain
        // it.
        assertEquals(List.of("Ponto de Venda Banca Central"), postosNoMapa());
        assertEquals(View.VISIBLE, AppRodando.fragmento(activity, MapaFragment.class).containerLista.getVisibility());
    }

    @Test
    public void numeroDoPontoMostraOsPostosPertoDele() throws Exception {
        CompreSitPassFragment tela = abrirCompreSitPass();
        tela.editPontoParada.setText("1004");
        // Typing a stop number hides the city, neighbourhood and address block, so only one search
        // mode is active.
        assertEquals(View.GONE, tela.relativeCidadeBairroEndereco.getVisibility());
        tela.btnBuscar.performClick();
        assertTrue(AppRodando.esperar(() -> postosNoMapa().contains("Ponto de Venda Banca Central"), 5000));
    }
}
