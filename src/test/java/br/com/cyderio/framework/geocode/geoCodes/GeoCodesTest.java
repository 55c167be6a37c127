package br.com.cyderio.framework.geocode.geoCodes;

import static org.junit.Assert.assertEquals;

import br.com.cyderio.framework.geocode.geoCodes.googleGeoCode.GoogleGeoCode;
import br.com.cyderio.framework.geocode.geoCodes.hereGeoCode.HereGeoCode;

import org.junit.Test;

public class GeoCodesTest {

    @Test
    public void hereLeRelevanciaFracionaria() {
        String json = "{\"Response\":{\"View\":[{\"Result\":[{\"Relevance\":0.86,\"MatchQuality\":{\"City\":0.5},"
                + "\"Location\":{\"Address\":{\"Label\":\"Rua 4, Goiânia\"},\"DisplayPosition\":{\"Latitude\":-16.68,\"Longitude\":-49.25}}}]}]}}";
        assertEquals("Rua 4, Goiânia", new HereGeoCode().montaGeoCode(json).get(0).getEnderecoCompleto());
    }

    @Test
    public void googleNaoSomaResultadosDeBuscasAnteriores() {
        GoogleGeoCode geoCode = new GoogleGeoCode();
        String json = "{\"results\":[{\"address_components\":[{\"long_name\":\"Rua 4\",\"short_name\":\"R. 4\",\"types\":[\"route\"]}],"
                + "\"formatted_address\":\"Rua 4, Goiânia\",\"geometry\":{\"location\":{\"lat\":-16.68,\"lng\":-49.25}}}]}";
        geoCode.montaGeoCode(json);
        assertEquals(1, geoCode.montaGeoCode(json).size());
        assertEquals("Rua 4", geoCode.getListaEnderecos().get(0).getRua());
    }
}
