/*
 * Drives the app's home map under Robolectric and checks several things: which stop and
 * sales-point markers appear around the device, the radius circle, the distance-sorted list, the
 * filters, the stop search and the upload of the user's position to the test server. Each test
 * first calls abrirMapa, which fills the activity, fragment and map fields that the helpers
 * titulos, marcador and raioUmKm read. Distances are measured in metres from the fixed
 * AppRodando.LATITUDE/LONGITUDE start with Location.distanceBetween. Asynchronous loading is
 * awaited by polling AppRodando.esperar with a timeout.
 */
package br.com.qualevex.amip002.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.FavoritoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.MapaFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.adapter.FiltroSitPassAdapter;
import br.com.qualevex.amip002.adapter.interfaces.ItemGeoposicao;
import br.com.qualevex.amip002.sql.DataBase;
import br.com.qualevex.amip002.util.StaticsUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * O mapa do início: pontos e postos de venda dentro do raio em volta da posição, o raio, o toque
 * longo, a lista de baixo por distância, os filtros, a barra de busca e o envio da posição.
 */
@RunWith(RobolectricTestRunner.class)
public class MapaControleTest {

    /**
     * Set by abrirMapa; every helper below reads these fields, so they only hold the current
     * test's screen after it runs.
     */
    private MainActivity activity;
    private MapaFragment mapaFragment;
    /**
     * The map whose markers and circles the assertions inspect.
     */
    private GoogleMap mapa;

    /**
     * The order matters: the fragment exists only once the activity is running, and the map is
     * taken from that fragment by the R.id.map view.
     */
    private void abrirMapa() throws Exception {
        activity = AppRodando.iniciar().get();
        mapaFragment = AppRodando.fragmento(activity, MapaFragment.class);
        mapa = AppRodando.mapa(mapaFragment, R.id.map);
    }

    /**
     * Titles of the markers currently on the map, in map order with duplicates kept, so both
     * contains-checks and the exact list comparison after filtering see what is shown.
     */
    private List<String> titulos() {
        List<String> titulos = new ArrayList<>();
        for (Marker m : mapa.getMarkers()) {
            titulos.add(m.getTitle());
        }
        return titulos;
    }

    /**
     * Returns the first marker with exactly this title, or null when none matches; callers poll
     * until it is non-null before clicking it.
     */
    private Marker marcador(String titulo) {
        for (Marker m : mapa.getMarkers()) {
            if (m.getTitle().equals(titulo)) {
                return m;
            }
        }
        return null;
    }

    /**
     * setProgress alone does not raise onStopTrackingTouch, so the listener is called by hand as a
     * finished drag would; the tests then expect a 1000 m circle, so progress 80 means 1 km in the
     * fragment.
     */
    private void raioUmKm() {
        mapaFragment.seekBarRaio.setProgress(80);
        shadowOf(mapaFragment.seekBarRaio).getOnSeekBarChangeListener().onStopTrackingTouch(mapaFragment.seekBarRaio);
    }

    /**
     * Distance in metres from the fixed start to the point, written into a one-element array; used
     * both for the 500 m radius check and for the list order.
     */
    private static double distancia(double lat, double lng) {
        float[] d = new float[1];
        Location.distanceBetween(AppRodando.LATITUDE, AppRodando.LONGITUDE, lat, lng, d);
        return d[0];
    }

    /**
     * Checks the default 500 m radius on first load, the warning about sales points, and that a
     * later GPS fix reaches the server's record for this client.
     */
    @Test
    public void inicioMostraPontosDoRaioEEnviaAPosicao() throws Exception {
        abrirMapa();
        // Waiting for a known nearby stop first keeps the loop below from passing on an empty map.
        assertTrue(AppRodando.esperar(() -> titulos().contains("Ponto de ônibus 1003"), 5000));
        for (Marker m : mapa.getMarkers()) {
            // The title is the failure message, so a marker outside 500 m is named in the report.
            assertTrue(m.getTitle(), distancia(m.getPosition().latitude, m.getPosition().longitude) <= 500);
        }
        // o posto de venda mais perto fica a 632 m: nenhum no raio de 500 m
        assertTrue(AppRodando.textos(activity).contains("Nenhum ponto de venda neste raio. Aumente o raio de busca."));

        // o usuário anda 350 m: a nova posição vai para o servidor com o id do cliente
        assertTrue(AppRodando.esperar(() -> activity.user.getId() > 0, 5000));
        // A fix about 350 m from the start: only the latitude changes and the time is now, so the
        // fix counts as fresh.
        Location andou = new Location(LocationManager.GPS_PROVIDER);
        andou.setLatitude(-16.6830);
        andou.setLongitude(AppRodando.LONGITUDE);
        andou.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(andou);
        // Reads the server's private clientes map by reflection, keyed by user id; the id must
        // already be positive, hence the wait above.
        Field clientes = servidor.Servidor.class.getDeclaredField("clientes");
        clientes.setAccessible(true);
        Map<?, ?> cliente = (Map<?, ?>) ((Map<?, ?>) clientes.get(AppRodando.servidor())).get(activity.user.getId());
        // The position is compared as the text "lat,lng"; -16.6830 as a double prints as -16.683,
        // so the expected string drops the trailing zero.
        assertTrue(AppRodando.esperar(() -> ("-16.683," + AppRodando.LONGITUDE).equals(cliente.get("posicao")), 5000));
    }

    /** No Wi-Fi, a carga diária de todos os pontos termina enquanto o mapa busca os pontos perto. */
    @Test
    public void cargaDiariaNoWifiBaixaTodosOsPontos() throws Exception {
        // Wi-Fi is marked connected before the activity starts, so the condition for the full
        // daily download is already in place when the map opens.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        abrirMapa();
        // A longer 10 s wait than elsewhere, as the whole stop table is being loaded.
        assertTrue(AppRodando.esperar(() -> activity.cadastroBancoServico.isFezDowloadPontosLinhas(), 10000));
        // Counts rows directly in SQLite: the PONTO table must hold exactly 30 after the load.
        assertEquals(30, DatabaseUtils.queryNumEntries(DataBase.getInstance(activity).getReadableDatabase(), "PONTO"));
        // Today in the app's own date format, so the comparisons below use the same pattern the
        // app stores.
        String hoje = StaticsUtils.calendarToString(Calendar.getInstance());
        assertEquals(hoje, StaticsUtils.getDataDownloadPontos(activity));
        assertEquals("a mesma data base da carga das Configurações", hoje, StaticsUtils.getDataBasePontosAtualizacao(activity));
        assertTrue(titulos().contains("Ponto de ônibus 1003"));
    }

    /**
     * A long press moves the search centre; raising the radius afterwards must search around that
     * point, not the device position.
     */
    @Test
    public void toqueLongoERaioMaiorTrazemOsPostosDoServidor() throws Exception {
        abrirMapa();
        // A point far enough from the start that stop 1003 is outside 500 m of it.
        LatLng longe = new LatLng(-16.687, -49.25);
        mapa.longClickMap(longe);
        assertTrue(AppRodando.esperar(() -> titulos().contains("Ponto de ônibus 1024"), 5000));
        // The condition never holds, so this just lets 1.5 s pass for any late result from the old
        // centre before asserting it is gone.
        AppRodando.esperar(() -> false, 1500);
        assertFalse(titulos().contains("Ponto de ônibus 1003"));
        assertFalse(titulos().contains("Ponto de Venda Mercado Universitário"));

        raioUmKm();
        assertTrue(AppRodando.esperar(() -> titulos().contains("Ponto de Venda Mercado Universitário")
                && titulos().contains("Ponto de Venda Posto Jardim Goiás"), 5000));
        // The first circle must now be 1000 m around the long-press point; delta 0 because the
        // radius is set exactly.
        assertEquals(1000, mapa.getCircles().get(0).getRadius(), 0);
        assertEquals(longe, mapa.getCircles().get(0).getCenter());
        // With sales points in range, the no-sales-point warning is hidden.
        assertEquals(View.GONE, mapaFragment.relativeAvisoPontosVenda.getVisibility());
    }

    /**
     * At 1 km, the bottom list must be sorted by distance and mix stops with sales points, and the
     * sales-point filter must narrow both list and map.
     */
    @Test
    public void listaPorDistanciaEFiltroDePontos() throws Exception {
        abrirMapa();
        raioUmKm();
        assertTrue(AppRodando.esperar(() -> titulos().contains("Ponto de Venda Banca Central"), 5000));
        // The list fills asynchronously; the wait needs an adapter whose count equals the marker
        // count, i.e. one row per marker.
        mapaFragment.imagemSeta.performClick();
        assertTrue(AppRodando.esperar(() -> mapaFragment.listViewFiltros.getAdapter() != null
                && mapaFragment.listViewFiltros.getAdapter().getCount() == mapa.getMarkers().size(), 3000));

        ListAdapter lista = mapaFragment.listViewFiltros.getAdapter();
        boolean temPosto = false;
        // Distances must never decrease down the list; starting at 0 accepts any first row.
        double anterior = 0;
        for (int i = 0; i < lista.getCount(); i++) {
            ItemGeoposicao item = (ItemGeoposicao) lista.getItem(i);
            double d = distancia(item.getGeoPosicao().getLatitude(), item.getGeoPosicao().getLongitude());
            assertTrue("linha " + i, d >= anterior);
            anterior = d;
            // Sales-point rows are FiltroSitPassAdapter items; at least one must exist for the
            // filter step to keep something.
            temPosto |= item instanceof FiltroSitPassAdapter;
        }
        assertTrue(temPosto);

        mapaFragment.imageFiltroPonto.performClick();
        // Waits for a different adapter by reference, since the filter is seen as a replaced
        // adapter rather than a changed one.
        assertTrue(AppRodando.esperar(() -> mapaFragment.listViewFiltros.getAdapter() != lista, 3000));
        assertEquals(1, mapaFragment.listViewFiltros.getAdapter().getCount());
        assertTrue(mapaFragment.listViewFiltros.getAdapter().getItem(0) instanceof FiltroSitPassAdapter);
        // Around the start at 1 km the only sales point is Banca Central, so list and map both end
        // with just that one.
        assertEquals(List.of("Ponto de Venda Banca Central"), titulos());
        // cada thread que montou a lista termina
        assertTrue(AppRodando.esperar(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().equals(MapaControle.class.getName())), 2000));
    }

    /**
     * Tapping a sales-point marker shows the popup with its name and service icons.
     */
    @Test
    public void postoDeVendaMostraNomeEServicos() throws Exception {
        abrirMapa();
        raioUmKm();
        assertTrue(AppRodando.esperar(() -> marcador("Ponto de Venda Banca Central") != null, 5000));
        // The popup is a view in the fragment's layout, looked up before the click so its
        // visibility change can be checked.
        View balao = mapaFragment.getView().findViewById(R.id.sitpass_popup);
        mapa.clickMarker(marcador("Ponto de Venda Banca Central"));

        assertEquals(View.VISIBLE, balao.getVisibility());
        assertEquals("Banca Central", ((TextView) balao.findViewById(R.id.txt_nome_sitpass)).getText().toString());
        // RecargaEBilhete: vende bilhete e faz recarga
        assertEquals(View.VISIBLE, balao.findViewById(R.id.img_passe).getVisibility());
        assertEquals(View.VISIBLE, balao.findViewById(R.id.img_cartao).getVisibility());
    }

    /**
     * Typing a stop number in the toolbar search must open that stop's timetable with the number
     * as argument.
     */
    @Test
    public void buscaPeloNumeroAbreOsHorariosDoPonto() throws Exception {
        abrirMapa();
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, mapaFragment.relativeEdit.getVisibility());
        mapaFragment.editBuscaPonto.setText("1004");
        // Passes the field's IME action, masked out of its imeOptions, so the editor listener sees
        // the action id a keyboard's action key would send.
        mapaFragment.editBuscaPonto.onEditorAction(mapaFragment.editBuscaPonto.getImeOptions() & EditorInfo.IME_MASK_ACTION);

        assertTrue(AppRodando.esperar(() -> AppRodando.fragmento(activity, PontosFragment.class) != null, 5000));
        // The timetable fragment receives 1004 as the int argument "Ponto".
        assertEquals(1004, AppRodando.fragmento(activity, PontosFragment.class).getArguments().getInt("Ponto"));
    }

    /** O mapa que volta à tela depois de ligada a acessibilidade (sem o balão que segue o mapa) sai dela de novo. */
    @Test
    public void mapaDeVoltaComAcessibilidadeSaiDaTela() throws Exception {
        abrirMapa();
        // Opening the list and tapping its first row leads to the timetable, leaving the map
        // behind it.
        mapaFragment.imagemSeta.performClick();
        assertTrue(AppRodando.esperar(() -> mapaFragment.listViewFiltros.getAdapter() != null
                && mapaFragment.listViewFiltros.getAdapter().getCount() > 0, 3000));
        ListAdapter lista = mapaFragment.listViewFiltros.getAdapter();
        mapaFragment.listViewFiltros.performItemClick(lista.getView(0, null, mapaFragment.listViewFiltros), 0, 0);
        assertTrue(AppRodando.esperar(() -> AppRodando.fragmento(activity, PontosFragment.class) != null, 5000));

        // Accessibility and touch exploration are switched on before going back, so the map
        // returns to the screen under that setting.
        AccessibilityManager acessibilidade = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(acessibilidade).setEnabled(true);
        shadowOf(acessibilidade).setTouchExplorationEnabled(true);
        // The 200 ms pause lets the fragment transaction after back finish before isAdded is
        // checked.
        activity.onBackPressed();
        AppRodando.esperar(() -> false, 200);
        assertTrue(mapaFragment.isAdded());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        // Choosing favourites from the toolbar must bring up the favourites fragment in the map's
        // place.
        AppRodando.esperar(() -> false, 200);
        assertTrue(AppRodando.fragmento(activity, FavoritoFragment.class) != null);
    }
}
