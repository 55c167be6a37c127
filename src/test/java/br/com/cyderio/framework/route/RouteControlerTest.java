/*
 * Drives RouteControler.getPrimeiraRota against a ServidorLocal to check the fallback over the
 * Google, Bing and HERE route paths. It also checks the error raised when none succeeds and the
 * one raised with no network. Each test waits through ServidorLocal.espera for either the route or
 * the error callback, then compares the recorded request paths in order.
 */
package br.com.cyderio.framework.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import br.com.cyderio.framework.ServidorLocal;
import br.com.cyderio.framework.exceptions.NoConnectivityException;
import br.com.cyderio.framework.exceptions.RouteNotFoundException;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.models.Rota;
import br.com.cyderio.framework.route.routes.google.GoogleRoute;
import br.com.cyderio.framework.utils.enums.RouteEnum;

import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteControlerTest {

    /**
     * Request paths of the three route services; Bing is never given a body in these tests, so it
     * answers 404.
     */
    private static final String GOOGLE = "/maps/api/directions/json", BING = "/REST/V1/Routes/Driving",
            HERE = "/routing/7.2/calculateroute.json";
    private final GeoPosicao origem = new GeoPosicao(-16.68, -49.25), destino = new GeoPosicao(-16.70, -49.27);
    private final AtomicReference<Rota> rota = new AtomicReference<>();
    private final AtomicReference<VolleyError> erro = new AtomicReference<>();
    private ServidorLocal servidor;

    @Before
    public void setUp() throws Exception {
        servidor = new ServidorLocal();
        // Comes after ServidorLocal, whose constructor has by then set the framework.url.*
        // properties, and runs before every test.
        new RouteFactory(RuntimeEnvironment.getApplication()).getPrimeiraRota();
    }

    @After
    public void tearDown() {
        servidor.para();
    }

    private void buscaRota() throws InterruptedException {
        RouteControler.getPrimeiraRota(origem, destino, rota::set, erro::set);
        ServidorLocal.espera(() -> rota.get() != null || erro.get() != null);
    }

    @Test
    public void googleVazioEBingComErroPassamAVezAoHere() throws Exception {
        servidor.respostas.put(GOOGLE, "{\"routes\":[]}");
        // HERE's reply: one leg of length 2500 with two maneuver positions, which the assertions
        // below expect as the route's distance and its two points.
        servidor.respostas.put(HERE, "{\"response\":{\"route\":[{\"leg\":[{\"length\":2500,\"maneuver\":["
                + "{\"position\":{\"latitude\":-16.68,\"longitude\":-49.25}},"
                + "{\"position\":{\"latitude\":-16.7,\"longitude\":-49.27}}]}]}]}}");
        buscaRota();
        // Google's empty routes array and Bing's 404 each hand the turn to the next service.
        assertEquals(Arrays.asList(GOOGLE, BING, HERE), servidor.caminhos);
        assertEquals(RouteEnum.HERE, rota.get().getRouteEnum());
        assertEquals(2500, rota.get().getDistancia(), 0);
        assertEquals(-49.27, rota.get().getPosicoesDaRota().get(1).getLongitude(), 1e-9);
    }

    @Test
    public void todosFalhamDaRouteNotFoundEVoltaAoPrimeiro() throws Exception {
        // No bodies: Google, Bing and HERE all answer 404, each tried once, ending in a
        // RouteNotFoundException.
        buscaRota();
        assertTrue(erro.get() instanceof RouteNotFoundException);
        assertEquals(Arrays.asList(GOOGLE, BING, HERE), servidor.caminhos);
        // After the failure the shared factory is expected back on its first service, the Google
        // route.
        assertTrue(RouteFactory.getRouteFactory().getRota() instanceof GoogleRoute);
    }

    @Test
    public void semConexaoDaNoConnectivityException() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the request must fail before anything reaches
        // the server, hence the empty path list.
        shadowOf(cm).setActiveNetworkInfo(null);
        buscaRota();
        assertTrue(erro.get() instanceof NoConnectivityException);
        assertTrue(servidor.caminhos.isEmpty());
    }
}
