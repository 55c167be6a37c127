/*
 * Feeds GoogleRoute.montaRota a literal directions response and checks the distance and the points
 * decoded from the overview polyline.
 */
package br.com.cyderio.framework.route.routes.google;

import static org.junit.Assert.assertEquals;

import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.models.Rota;

import java.util.List;

import org.junit.Test;

public class GoogleRouteTest {

    @Test
    public void decodificaAPolilinhaEADistancia() {
        // Exemplo da documentação do formato: (38.5,-120.2), (40.7,-120.95), (43.252,-126.453).
        List<Rota> rotas = new GoogleRoute().montaRota("{\"routes\":[{\"legs\":[{\"distance\":{\"value\":1234}}],"
                + "\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}");
        // The distance comes from the first leg's distance.value, 1234.
        assertEquals(1234, rotas.get(0).getDistancia(), 0);
        List<GeoPosicao> p = rotas.get(0).getPosicoesDaRota();
        assertEquals(3, p.size());
        // The 1e-9 tolerance means each decoded coordinate must match the listed value, not just
        // come close to it.
        assertEquals(40.7, p.get(1).getLatitude(), 1e-9);
        assertEquals(-120.95, p.get(1).getLongitude(), 1e-9);
        assertEquals(43.252, p.get(2).getLatitude(), 1e-9);
        assertEquals(-126.453, p.get(2).getLongitude(), 1e-9);
    }
}
