/*
 * Checks the JSON parsers behind the geocoding services with no network: montaGeoCode is fed
 * literal responses and the returned Endereco list is inspected.
 */
package br.com.cyderio.framework.geocode.geoCodes;

import static org.junit.Assert.assertEquals;

import br.com.cyderio.framework.geocode.geoCodes.googleGeoCode.GoogleGeoCode;
import br.com.cyderio.framework.geocode.geoCodes.hereGeoCode.HereGeoCode;
import br.com.cyderio.framework.geocode.geoCodes.osmGeoCode.OSMGeoCode;

import org.junit.Test;

public class GeoCodesTest {

    @Test
    public void hereLeRelevanciaFracionaria() {
        // Relevance is a fraction (0.86) and MatchQuality a nested object; parsing must still
        // reach Location.Address.Label.
        String json = "{\"Response\":{\"View\":[{\"Result\":[{\"Relevance\":0.86,\"MatchQuality\":{\"City\":0.5},"
                + "\"Location\":{\"Address\":{\"Label\":\"Rua 4, Goiânia\"},\"DisplayPosition\":{\"Latitude\":-16.68,\"Longitude\":-49.25}}}]}]}}";
        assertEquals("Rua 4, Goiânia", new HereGeoCode().montaGeoCode(json).get(0).getEnderecoCompleto());
    }

    /** Duas buscas em seguida na mesma instância: a segunda lista traz só o próprio endereço. */
    private static int duasBuscas(IGeoCode geoCode, String json) {
        geoCode.montaGeoCode(json);
        return geoCode.montaGeoCode(json).size();
    }

    @Test
    public void naoSomamResultadosDeBuscasAnteriores() {
        GoogleGeoCode google = new GoogleGeoCode();
        // One route-typed address component, so the street is expected from its long_name, not the
        // short_name R. 4, as the next assertion checks.
        assertEquals(1, duasBuscas(google, "{\"results\":[{\"address_components\":[{\"long_name\":\"Rua 4\",\"short_name\":\"R. 4\",\"types\":[\"route\"]}],"
                + "\"formatted_address\":\"Rua 4, Goiânia\",\"geometry\":{\"location\":{\"lat\":-16.68,\"lng\":-49.25}}}]}"));
        assertEquals("Rua 4", google.getListaEnderecos().get(0).getRua());
        assertEquals(1, duasBuscas(new HereGeoCode(), "{\"Response\":{\"View\":[{\"Result\":[{\"Location\":{\"Address\":{\"Label\":\"Rua 4\"},"
                + "\"DisplayPosition\":{\"Latitude\":-16.68,\"Longitude\":-49.25}}}]}]}}"));
        // OSM's reverse reply is a single object rather than an array, and it must still count as
        // exactly one address on the second call.
        assertEquals(1, duasBuscas(new OSMGeoCode(), "{\"lat\":\"-16.68\",\"lon\":\"-49.25\",\"display_name\":\"Rua 4\",\"address\":{\"road\":\"Rua 4\"}}"));
    }
}
