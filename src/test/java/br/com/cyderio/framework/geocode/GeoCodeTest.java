/*
 * Checks the reverse-lookup fallback of GeoCode against a ServidorLocal. Each test registers
 * canned bodies per service path, calls buscaPorGeoPoint for one fixed point and waits until
 * either the address or the error callback has fired. The recorded request paths show which
 * services were tried and in what order.
 */
package br.com.cyderio.framework.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import br.com.cyderio.framework.ServidorLocal;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.utils.enums.GeoCodeEnum;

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
public class GeoCodeTest {

    /**
     * Request paths the geocoding services hit; HERE is never given a body in these tests, so it
     * always answers 404.
     */
    private static final String GOOGLE = "/maps/api/geocode/json", HERE = "/6.2/reversegeocode.json",
            OSM = "/reverse", FOURSQUARE = "/v2/venues/search";
    private final AtomicReference<Endereco> endereco = new AtomicReference<>();
    private final AtomicReference<VolleyError> erro = new AtomicReference<>();
    private ServidorLocal servidor;

    @Before
    public void setUp() throws Exception {
        servidor = new ServidorLocal();
    }

    @After
    public void tearDown() {
        servidor.para();
    }

    private void buscaPorGeoPoint() throws InterruptedException {
        GeoCode.buscaPorGeoPoint(RuntimeEnvironment.getApplication(), -16.68, -49.25, endereco::set, erro::set);
        ServidorLocal.espera(() -> endereco.get() != null || erro.get() != null);
    }

    @Test
    public void passaPelosServicosEmOrdemEEntregaOMaisProximo() throws Exception {
        servidor.respostas.put(GOOGLE, "{\"results\":[],\"status\":\"ZERO_RESULTS\"}");
        // Two OSM results: the second (-16.681, -49.251) is 0.001 off on each axis from the
        // queried (-16.68, -49.25), the first 0.02 and 0.05 off, so the second is expected back.
        servidor.respostas.put(OSM, "[{\"lat\":\"-16.70\",\"lon\":\"-49.30\",\"display_name\":\"Longe\",\"address\":{\"road\":\"Rua B\"}},"
                + "{\"lat\":\"-16.681\",\"lon\":\"-49.251\",\"display_name\":\"Rua A, Goiânia\",\"address\":{\"road\":\"Rua A\"}}]");
        buscaPorGeoPoint();
        // Google's ZERO_RESULTS and HERE's 404 each pass the turn on; Foursquare is not asked once
        // OSM answers.
        assertEquals(Arrays.asList(GOOGLE, HERE, OSM), servidor.caminhos);
        assertEquals("Rua A, Goiânia", endereco.get().getEnderecoCompleto());
        assertEquals(GeoCodeEnum.OSM, endereco.get().getGeoCodeEnum());
    }

    @Test
    public void todosFalhamDaErro() throws Exception {
        // With no bodies registered every service gets 404, and all four must be tried before the
        // error callback fires.
        buscaPorGeoPoint();
        assertNotNull(erro.get());
        assertEquals(Arrays.asList(GOOGLE, HERE, OSM, FOURSQUARE), servidor.caminhos);
    }
}
