/*
 * Starts one Servidor for the whole class, fixes its clock at 09:00 in Dados.ZONA, and checks the
 * JSON answers to real HTTP requests. These cover arrival forecasts, a bus position, points of
 * sale by radius and by address, stop search and transit directions. post sends form bodies, get
 * sends plain queries, and ids flattens a data array into one string that a single assert can
 * compare. relogio is set after the constructor, so every expected minute relies on the server
 * reading it while it answers.
 */
package servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Clock;
import java.time.ZonedDateTime;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServidorTest {

    private static Servidor servidor;

    @BeforeClass
    public static void inicia() throws Exception {
        // Port 0 asks the system for any free port, so requests are built from url() rather than
        // from a fixed port.
        servidor = new Servidor(0);
        // Every forecast below counts from this instant; moving it changes all the expected
        // minutes and clock times.
        servidor.relogio = Clock.fixed(ZonedDateTime.of(2025, 6, 10, 9, 0, 0, 0, Dados.ZONA).toInstant(), Dados.ZONA);
    }

    @AfterClass
    public static void para() {
        servidor.parar();
    }

    private static final HttpClient CLIENTE = HttpClient.newHttpClient();

    /**
     * Callers pass the body already URL-encoded, such as %20 for a space. An answer that is not a
     * JSON object makes getAsJsonObject throw, which fails the test.
     */
    private static JsonObject post(String caminho, String corpo) throws Exception {
        HttpRequest r = HttpRequest.newBuilder(URI.create(servidor.url() + caminho))
                .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(corpo)).build();
        return JsonParser.parseString(CLIENTE.send(r, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    private static JsonObject get(String caminho) throws Exception {
        HttpRequest r = HttpRequest.newBuilder(URI.create(servidor.url() + caminho)).build();
        return JsonParser.parseString(CLIENTE.send(r, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    /**
     * Joins one field of each element with commas, such as "1,4,2", so that one assertEquals
     * checks both which items came back and their order.
     */
    private static String ids(JsonArray data, String campo) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.size(); i++) s.append(i > 0 ? "," : "").append(data.get(i).getAsJsonObject().get(campo).getAsString());
        return s.toString();
    }

    @Test
    public void previsaoSaiDaTabelaEDoRelogio() throws Exception {
        // linha 20: partidas de 15 em 15 min desde 05:00 no ponto 1001; às 09:00 sai a 17ª (veículo 20101, com GPS)
        JsonObject linha = post("/pontoparada/previsaochegada", "qryIdPontoParada=1001").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("20", linha.get("Linha").getAsString());
        assertEquals("Setor Bueno", linha.get("Destino").getAsString());
        JsonObject proximo = linha.getAsJsonObject("Proximo"), seguinte = linha.getAsJsonObject("Seguinte");
        // From 05:00 to 09:00 is 240 minutes, or 16 gaps of 15, so the 17th bus leaves now (0).
        // The next one, 20102, comes 15 minutes later.
        assertEquals("0 20101 Tempo Real", proximo.get("PrevisaoChegada").getAsString() + " " + proximo.get("NumeroOnibus").getAsString() + " " + proximo.get("Qualidade").getAsString());
        assertEquals("15 20102 Aproximado", seguinte.get("PrevisaoChegada").getAsString() + " " + seguinte.get("NumeroOnibus").getAsString() + " " + seguinte.get("Qualidade").getAsString());

        // Trace of the forecast asserted below: 4.16 km at 18 km/h takes about 13.9 minutes.
        // Adding 7 stops of 0.5 minute gives about 17.4, shown as 17, and 09:00 plus 17 minutes is
        // 09:17.
        JsonObject onibus = post("/veiculo/recuperarposicao", "qryIdPontoParada=1008&qryIdVeiculo=20101").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("-16.68", onibus.getAsJsonObject("Posicao").get("Latitude").getAsString());
        assertEquals("-49.245", onibus.getAsJsonObject("Posicao").get("Longitude").getAsString());
        // 4,16 km a 18 km/h e 7 paradas de meio minuto até o último ponto da ida
        assertEquals("17 09:17", onibus.getAsJsonObject("Previsao").get("PrevisaoChegada").getAsString() + " " + onibus.getAsJsonObject("Previsao").get("HoraChegadaPrevista").getAsString());
    }

    @Test
    public void pontoDesconhecidoDaStatusFalseComMensagem() throws Exception {
        JsonObject r = post("/pontoparada/previsaochegada", "qryIdPontoParada=42");
        assertFalse(r.get("status").getAsBoolean());
        assertEquals("Ponto de parada não encontrado", r.get("mensagem").getAsString());
    }

    @Test
    public void pontosDeVendaDentroDoRaioPorDistancia() throws Exception {
        assertEquals("1", ids(post("/sitpass/prvporcoordenadas", "qryLatitude=-16.6805&qryLongitude=-49.2615&qryRaioDistancia=0.5").getAsJsonArray("data"), "IdPontoVenda"));
        // Widening the radius from 0.5 to 2.5 takes in four more points. The expected order
        // 1,4,2,3,5 lists them nearest first, so a change in sorting breaks this line.
        assertEquals("1,4,2,3,5", ids(post("/sitpass/prvporcoordenadas", "qryLatitude=-16.6805&qryLongitude=-49.2615&qryRaioDistancia=2.5").getAsJsonArray("data"), "IdPontoVenda"));
    }

    @Test
    public void buscaIgnoraAcentosEMaiusculas() throws Exception {
        // The neighbourhood is written without its accent and qryLogradouro is sent empty, so the
        // match needs accent folding and an empty street that filters nothing out.
        assertEquals("4", ids(post("/sitpass/prvporendereco", "qryIdCidade=1&qryNomeBairro=Setor%20Universitario&qryLogradouro=").getAsJsonArray("data"), "IdPontoVenda"));
        // %2C%20 decodes to ", ", so the term is "ACACIAS, 160" in capitals, and stop 1023 must
        // match regardless of case.
        assertEquals("1023", ids(post("/pontoparada/pornome", "qryTermoConsulta=ACACIAS%2C%20160").getAsJsonArray("data"), "IdPontoParada"));
    }

    @Test
    public void direcoesSoComUmaLinhaQueLigaOsDoisLados() throws Exception {
        // Uses the same path and parameters as the Google Directions API. departure_time is the
        // fixed clock in epoch seconds, so the trip starts at 09:00, and DESTINO is replaced by
        // each street address.
        String consulta = "/maps/api/directions/json?sensor=false&origin=-16.6801,-49.2452&destination=DESTINO%20Goias&units=metric&departure_time="
                + ZonedDateTime.now(servidor.relogio).toEpochSecond() + "&language=pt-br&mode=transit&alternatives=true&key=x";
        JsonObject r = get(consulta.replace("DESTINO", "Rua%20das%20Palmeiras,%20700"));
        assertEquals("OK", r.get("status").getAsString());
        JsonArray passos = r.getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("legs").get(0).getAsJsonObject().getAsJsonArray("steps");
        // The walk, bus, walk order expected below puts the bus at index 1. replaceAll(".* ", "")
        // keeps only the text after the last space of a stop name, shown as (1001) and (1004).
        JsonObject onibus = passos.get(1).getAsJsonObject().getAsJsonObject("transit_details");
        // o das 09:00 já saiu do ponto 1001 quando se chega a pé: embarca no das 09:15
        assertEquals("WALKING TRANSIT WALKING 20 (1001) (1004) 09:15 3", passos.get(0).getAsJsonObject().get("travel_mode").getAsString() + " "
                + passos.get(1).getAsJsonObject().get("travel_mode").getAsString() + " " + passos.get(2).getAsJsonObject().get("travel_mode").getAsString() + " "
                + onibus.getAsJsonObject("line").get("short_name").getAsString() + " " + onibus.getAsJsonObject("departure_stop").get("name").getAsString().replaceAll(".* ", "")
                + " " + onibus.getAsJsonObject("arrival_stop").get("name").getAsString().replaceAll(".* ", "") + " "
                + onibus.getAsJsonObject("departure_time").get("text").getAsString() + " " + onibus.get("num_stops").getAsString());

        // nenhuma linha passa a pé da Avenida Central, 100 e da Rua das Palmeiras, 95 (ponta norte)
        assertEquals("ZERO_RESULTS", get(consulta.replace("DESTINO", "Rua%20das%20Palmeiras,%2095")).get("status").getAsString());
    }
}
