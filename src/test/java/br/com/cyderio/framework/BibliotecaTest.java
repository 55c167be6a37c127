/*
 * Robolectric test of the library's address lookup by point and by text and of its first-route
 * search. Each call's success callback fills its own AtomicReference while every error goes to the
 * shared erro. The test waits until either is set and then asserts; an error leaves the result
 * null, so the following line fails.
 */
package br.com.cyderio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;

import br.com.cyderio.framework.geocode.GeoCode;
import br.com.cyderio.framework.geocode.geoCodes.osmGeoCode.OSMGeoCode;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.models.Rota;
import br.com.cyderio.framework.route.RouteControler;
import br.com.cyderio.framework.route.RouteFactory;
import br.com.qualevex.amip002.AppRodando;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** As chamadas do exemplo do README, contra o servidor de substituição e os dados dele. */
@RunWith(RobolectricTestRunner.class)
public class BibliotecaTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so an error from one test never reaches
     * another.
     */
    private final AtomicReference<Object> erro = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Outros testes apontam framework.url.* para servidores próprios: volta a apontar para este.
        AppRodando.servidor();
        // The instance is discarded; only what its constructor does is needed.
        new RouteFactory(context);
    }

    @Test
    public void enderecoDaPosicaoEEnderecosDoTexto() {
        AtomicReference<Endereco> endereco = new AtomicReference<>();
        GeoCode.buscaPorGeoPoint(context, -16.68, -49.25, endereco::set, erro::set);
        // The condition is met by a result or by an error, whichever arrives first.
        AppRodando.esperar(() -> endereco.get() != null || erro.get() != null, 10000);
        // O ponto 1002 fica a 53 m; o 1023, o seguinte, a 111 m.
        assertEquals("Avenida Central, 220 - Setor Central, Goiânia - GO, Brasil", endereco.get().getEnderecoCompleto());

        AtomicReference<List<Endereco>> enderecos = new AtomicReference<>();
        new OSMGeoCode().buscaPorString(-16.68, -49.25, "Avenida Universitária, 600, Goiânia", enderecos::set, erro::set);
        AppRodando.esperar(() -> enderecos.get() != null || erro.get() != null, 10000);
        assertEquals(1, enderecos.get().size());
        Endereco mercado = enderecos.get().get(0);
        assertEquals("Avenida Universitária 600", mercado.getRua() + " " + mercado.getNumero());
        // Tolerance of 1e-6 degrees on each coordinate.
        assertEquals(-16.6915, mercado.getGeoPosicao().getLatitude(), 1e-6);
        assertEquals(-49.2565, mercado.getGeoPosicao().getLongitude(), 1e-6);
    }

    @Test
    public void rotaLigaAsDuasPontasComADistanciaDoCaminho() {
        GeoPosicao origem = new GeoPosicao(-16.68, -49.25), destino = new GeoPosicao(-16.70, -49.27);
        AtomicReference<Rota> rota = new AtomicReference<>();
        RouteControler.getPrimeiraRota(origem, destino, rota::set, erro::set);
        AppRodando.esperar(() -> rota.get() != null || erro.get() != null, 10000);
        List<GeoPosicao> pontos = rota.get().getPosicoesDaRota();
        GeoPosicao primeiro = pontos.get(0), ultimo = pontos.get(pontos.size() - 1);
        // The route must start and end within 1e-5 degrees, about a metre, of the requested
        // points.
        assertEquals(origem.getLatitude(), primeiro.getLatitude(), 1e-5);
        assertEquals(origem.getLongitude(), primeiro.getLongitude(), 1e-5);
        assertEquals(destino.getLatitude(), ultimo.getLatitude(), 1e-5);
        assertEquals(destino.getLongitude(), ultimo.getLongitude(), 1e-5);
        float[] trecho = new float[1];
        double metros = 0;
        // Adds up the length of every leg between consecutive points; distanceBetween writes
        // metres into trecho[0].
        for (int i = 1; i < pontos.size(); i++) {
            Location.distanceBetween(pontos.get(i - 1).getLatitude(), pontos.get(i - 1).getLongitude(),
                    pontos.get(i).getLatitude(), pontos.get(i).getLongitude(), trecho);
            metros += trecho[0];
        }
        // Allowed error is 1 % of the summed length: a 3000 m path may differ by 30 m.
        assertEquals(metros, rota.get().getDistancia(), metros / 100);
        Location.distanceBetween(origem.getLatitude(), origem.getLongitude(), destino.getLatitude(), destino.getLongitude(), trecho);
        // The route must be longer than the straight line between its ends.
        assertTrue(rota.get().getDistancia() > trecho[0]);

        // A rota volta do Parcel com os mesmos pontos.
        Parcel parcel = Parcel.obtain();
        rota.get().writeToParcel(parcel, 0);
        // Reading must start from the beginning of what was just written.
        parcel.setDataPosition(0);
        // Only the number of points is compared after the round trip.
        assertEquals(pontos.size(), Rota.CREATOR.createFromParcel(parcel).getPosicoesDaRota().size());
    }
}
