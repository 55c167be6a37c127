/*
 * Replacement for the outside map web APIs the app and its library call (not the real services, which
 * can't be reached from here): Google Directions (transit trips and driving routes) and Geocoding, HERE
 * geocoding and routing, OSM Nominatim, Foursquare venue search and Bing routes. Each path answers in
 * its provider's own format, with only the fields the code reads, computed from Servidor's made-up
 * data: addresses are the stops and sale points, transit trips ride its lines and timetables, and
 * driving routes follow the streets its lines run on. No key is checked.
 */
package servidor;

import static servidor.Servidor.m;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class Mapas {

    /** Distância máxima a pé até um ponto (km) e velocidade a pé (km/h). */
    static final double A_PE_KM = 1.0, A_PE_KMH = 4.8;

    private final Servidor servidor;
    private final Dados dados;

    Mapas(Servidor servidor) {
        this.servidor = servidor;
        this.dados = servidor.dados;
    }

    void registra(Map<String, Function<Servidor.Pedido, Object>> rotas) {
        rotas.put("/maps/api/directions/json", this::direcoes);
        rotas.put("/maps/api/geocode/json", this::googleGeocode);
        rotas.put("/6.2/geocode.json", p -> here(dados.geocodifica(p.p("searchtext"))));
        rotas.put("/6.2/reversegeocode.json", p -> {
            double[] c = coordenadas(p.p("prox"));
            return c == null ? erro("prox inválido") : here(dados.proximos(c[0], c[1], c.length > 2 ? c[2] / 1000 : 0.5));
        });
        rotas.put("/search", p -> Servidor.lista(dados.geocodifica(p.p("q")), this::osm));
        rotas.put("/reverse", p -> {
            Double lat = p.numero("lat"), lon = p.numero("lon");
            List<Dados.Lugar> r = lat == null || lon == null ? List.of() : dados.proximos(lat, lon, 2);
            return r.isEmpty() ? m("error", "Unable to geocode") : osm(r.get(0));
        });
        rotas.put("/v2/venues/search", this::foursquare);
        rotas.put("/REST/V1/Routes/Driving", this::bing);
        rotas.put("/routing/7.2/calculateroute.json", this::hereRota);
    }

    // ---------------------------------------------------------------- Google Directions

    private Object direcoes(Servidor.Pedido p) {
        Dados.Lugar origem = lugar(p.p("origin")), destino = lugar(p.p("destination"));
        if (origem == null || destino == null) return m("status", "NOT_FOUND", "routes", List.of());
        List<Object> rotas = new ArrayList<>();
        // Every mode but transit, walking and bicycling included, gets the same route along the
        // bus lines' stops, where Google plans a route for each mode.
        if (!p.p("mode").equals("transit")) {
            List<double[]> caminho = dados.caminho(origem.lat, origem.lng, destino.lat, destino.lng);
            // Legs carry only a distance, while Google also gives each leg a duration, addresses
            // and steps.
            rotas.add(m("legs", List.of(m("distance", distancia(comprimento(caminho)))), "overview_polyline", m("points", codifica(caminho))));
        } else {
            Double t = p.numero("departure_time");
            ZonedDateTime saida = t == null ? ZonedDateTime.now(servidor.relogio) : Instant.ofEpochSecond(t.longValue()).atZone(Dados.ZONA);
            List<Opcao> opcoes = new ArrayList<>();
            for (Dados.Linha l : dados.linhas) {
                // Each option rides one line with no transfers, unlike Google transit, which can
                // combine several lines.
                Opcao o = melhorOpcao(l, origem, destino, saida);
                if (o != null) opcoes.add(o);
            }
            opcoes.sort(Comparator.comparing(o -> o.chegada));
            for (Opcao o : opcoes.subList(0, p.p("alternatives").equals("true") ? Math.min(3, opcoes.size()) : Math.min(1, opcoes.size())))
                rotas.add(rotaTransito(o, origem, destino));
        }
        return m("status", rotas.isEmpty() ? "ZERO_RESULTS" : "OK", "routes", rotas);
    }

    /** Uma viagem numa linha: embarque no índice i do percurso, desembarque em j. */
    private static class Opcao {
        Dados.Viagem viagem;
        int i, j;
        double aPe1, aPe2;
        ZonedDateTime chegada;
    }

    /** Pontos da linha a pé da origem e do destino, e a primeira viagem que os liga a tempo; a que chega antes. */
    private Opcao melhorOpcao(Dados.Linha l, Dados.Lugar origem, Dados.Lugar destino, ZonedDateTime saida) {
        Opcao melhor = null;
        List<Dados.Viagem> viagens = Dados.viagens(l, saida);
        for (int i = 0; i < l.percurso.length - 1; i++) {
            Dados.Ponto a = dados.ponto(l.percurso[i]);
            double aPe1 = Dados.distanciaKm(origem.lat, origem.lng, a.lat, a.lng);
            // Walks are straight lines at 4.8 km/h and at most 1 km, where Google walks along
            // streets.
            if (aPe1 > A_PE_KM) continue;
            ZonedDateTime noPonto = saida.plusSeconds(segundosAPe(aPe1));
            for (int j = i + 1; j < l.percurso.length; j++) {
                Dados.Ponto b = dados.ponto(l.percurso[j]);
                double aPe2 = Dados.distanciaKm(b.lat, b.lng, destino.lat, destino.lng);
                if (b == a || aPe2 > A_PE_KM) continue;
                for (Dados.Viagem v : viagens) {
                    if (v.hora(i).isBefore(noPonto)) continue;
                    ZonedDateTime chegada = v.hora(j).plusSeconds(segundosAPe(aPe2));
                    if (melhor == null || chegada.isBefore(melhor.chegada)
                            || chegada.equals(melhor.chegada) && aPe1 + aPe2 < melhor.aPe1 + melhor.aPe2) {
                        melhor = new Opcao();
                        melhor.viagem = v;
                        melhor.i = i;
                        melhor.j = j;
                        melhor.aPe1 = aPe1;
                        melhor.aPe2 = aPe2;
                        melhor.chegada = chegada;
                    }
                    break;
                }
            }
        }
        return melhor;
    }

    private Object rotaTransito(Opcao o, Dados.Lugar origem, Dados.Lugar destino) {
        Dados.Linha l = o.viagem.linha;
        Dados.Ponto a = dados.ponto(l.percurso[o.i]), b = dados.ponto(l.percurso[o.j]);
        ZonedDateTime embarque = o.viagem.hora(o.i), desembarque = o.viagem.hora(o.j);
        ZonedDateTime partida = embarque.minusSeconds(segundosAPe(o.aPe1));
        List<double[]> noOnibus = new ArrayList<>();
        for (int k = o.i; k <= o.j; k++) noOnibus.add(new double[]{dados.ponto(l.percurso[k]).lat, dados.ponto(l.percurso[k]).lng});
        List<double[]> tudo = new ArrayList<>(noOnibus);
        tudo.add(0, new double[]{origem.lat, origem.lng});
        tudo.add(new double[]{destino.lat, destino.lng});
        List<Object> passos = List.of(
                aPe("Caminhe até " + nome(a), origem.lat, origem.lng, a.lat, a.lng),
                m("travel_mode", "TRANSIT", "html_instructions", "Ônibus sentido " + Dados.destino(l, o.i),
                        "distance", distancia(comprimento(noOnibus)), "duration", duracao(desembarque.toEpochSecond() - embarque.toEpochSecond()),
                        "start_location", ll(a.lat, a.lng), "end_location", ll(b.lat, b.lng), "polyline", m("points", codifica(noOnibus)),
                        "transit_details", m("departure_stop", m("name", nome(a), "location", ll(a.lat, a.lng)),
                                "arrival_stop", m("name", nome(b), "location", ll(b.lat, b.lng)),
                                "departure_time", hora(embarque), "arrival_time", hora(desembarque),
                                "headsign", Dados.destino(l, o.i), "num_stops", o.j - o.i,
                                "line", m("name", l.itinerario, "short_name", l.numero))),
                aPe("Caminhe até " + destino.completo(), b.lat, b.lng, destino.lat, destino.lng));
        return m("legs", List.of(m("departure_time", hora(partida), "arrival_time", hora(o.chegada),
                        "distance", distancia(comprimento(tudo)), "duration", duracao(o.chegada.toEpochSecond() - partida.toEpochSecond()),
                        "start_address", origem.completo(), "start_location", ll(origem.lat, origem.lng),
                        "end_address", destino.completo(), "end_location", ll(destino.lat, destino.lng), "steps", passos)),
                "overview_polyline", m("points", codifica(tudo)));
    }

    private static Object aPe(String instrucao, double lat1, double lng1, double lat2, double lng2) {
        double km = Dados.distanciaKm(lat1, lng1, lat2, lng2);
        return m("travel_mode", "WALKING", "html_instructions", instrucao, "distance", distancia(km * 1000),
                "duration", duracao(segundosAPe(km)), "start_location", ll(lat1, lng1), "end_location", ll(lat2, lng2),
                "polyline", m("points", codifica(List.of(new double[]{lat1, lng1}, new double[]{lat2, lng2}))));
    }

    /** "lat,lng" como é, ou o primeiro endereço que a busca acha; null se nada. */
    private Dados.Lugar lugar(String texto) {
        double[] c = coordenadas(texto);
        if (c == null) {
            List<Dados.Lugar> achados = dados.geocodifica(texto);
            return achados.isEmpty() ? null : achados.get(0);
        }
        // Coordinates borrow the street address of the nearest stop or sale point, however far
        // away it is, instead of reverse geocoding the point.
        List<Dados.Lugar> perto = dados.proximos(c[0], c[1], Double.MAX_VALUE);
        Dados.Lugar l = new Dados.Lugar();
        Dados.Lugar ref = perto.get(0);
        l.rua = ref.rua;
        l.num = ref.num;
        l.bairro = ref.bairro;
        l.cidade = ref.cidade;
        l.lat = c[0];
        l.lng = c[1];
        return l;
    }

    private static String nome(Dados.Ponto p) {
        return p.rua + ", " + p.num + " (" + p.id + ")";
    }

    private static long segundosAPe(double km) {
        return Math.round(km / A_PE_KMH * 3600);
    }

    private static Object hora(ZonedDateTime t) {
        return m("text", t.withZoneSameInstant(Dados.ZONA).format(Servidor.HORA), "time_zone", Dados.ZONA.getId(), "value", t.toEpochSecond());
    }

    private static Object duracao(long segundos) {
        long min = segundos > 0 ? Math.max(1, Math.round(segundos / 60.0)) : 0, h = min / 60;
        min %= 60;
        String texto = (h > 0 ? h + (h == 1 ? " hora " : " horas ") : "") + (h > 0 && min == 0 ? "" : min + (min == 1 ? " minuto" : " minutos"));
        return m("text", texto.trim(), "value", segundos);
    }

    private static Object distancia(double metros) {
        long m = Math.round(metros);
        return Servidor.m("text", m < 1000 ? m + " m" : String.format("%.1f km", m / 1000.0).replace('.', ','), "value", m);
    }

    private static Object ll(double lat, double lng) {
        return m("lat", lat, "lng", lng);
    }

    static double comprimento(List<double[]> pontos) {
        double km = 0;
        for (int i = 1; i < pontos.size(); i++) km += Dados.distanciaKm(pontos.get(i - 1)[0], pontos.get(i - 1)[1], pontos.get(i)[0], pontos.get(i)[1]);
        return km * 1000;
    }

    /** Polilinha codificada no formato do Google (precisão 1e-5). */
    static String codifica(List<double[]> pontos) {
        StringBuilder s = new StringBuilder();
        long lat0 = 0, lng0 = 0;
        for (double[] p : pontos) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lat0, lng - lng0}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) s.append((char) ((0x20 | (v & 0x1f)) + 63));
                s.append((char) (v + 63));
            }
            lat0 = lat;
            lng0 = lng;
        }
        return s.toString();
    }

    /** "lat,lng[,...]" (o HERE põe "geo!" antes); null se não for isso. */
    private static double[] coordenadas(String texto) {
        String[] partes = texto.replace("geo!", "").split(",");
        if (partes.length < 2) return null;
        try {
            double[] r = new double[partes.length];
            for (int i = 0; i < partes.length; i++) r[i] = Double.parseDouble(partes[i].trim());
            return r;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Servidor.Bruta erro(String mensagem) {
        Servidor.Bruta b = new Servidor.Bruta(Servidor.GSON.toJson(m("error", mensagem)).getBytes(StandardCharsets.UTF_8), "application/json");
        b.codigo = 400;
        return b;
    }

    // ---------------------------------------------------------------- geocodificadores

    private Object googleGeocode(Servidor.Pedido p) {
        double[] c = coordenadas(p.p("latlng"));
        // With latlng, this returns the stops and sale points within 500 m, nearest first, instead
        // of the address at that point.
        List<Dados.Lugar> r = c != null ? dados.proximos(c[0], c[1], 0.5) : dados.geocodifica(p.p("address"));
        if (c == null && p.p("address").isEmpty()) return m("status", "INVALID_REQUEST", "results", List.of());
        return m("status", r.isEmpty() ? "ZERO_RESULTS" : "OK", "results", Servidor.lista(r, l -> m(
                "address_components", List.of(
                        componente(l.nome, l.nome, "establishment", "point_of_interest"),
                        componente(l.num, l.num, "street_number"),
                        componente(l.rua, l.rua, "route"),
                        componente(l.bairro, l.bairro, "sublocality_level_1", "sublocality", "political"),
                        componente(l.cidade, l.cidade, "locality", "political"),
                        componente("Goiás", "GO", "administrative_area_level_1", "political"),
                        componente("Brasil", "BR", "country", "political")),
                "formatted_address", l.completo(), "geometry", m("location", ll(l.lat, l.lng)))));
    }

    private static Object componente(String longo, String curto, String... tipos) {
        return m("long_name", longo, "short_name", curto, "types", List.of(tipos));
    }

    private static Object here(List<Dados.Lugar> r) {
        // Relevance is 1 for every match, unlike HERE, which scores how well each result matches.
        List<Object> resultados = Servidor.lista(r, l -> m("Relevance", 1, "Location", m(
                "Address", m("Label", l.completo(), "Street", l.rua, "HouseNumber", l.num, "District", l.bairro,
                        "City", l.cidade, "State", "GO", "Country", "BRA"),
                "DisplayPosition", m("Latitude", l.lat, "Longitude", l.lng))));
        return m("Response", m("View", r.isEmpty() ? List.of() : List.of(m("Result", resultados))));
    }

    private Object osm(Dados.Lugar l) {
        return m("lat", String.valueOf(l.lat), "lon", String.valueOf(l.lng), "display_name", l.nome + ", " + l.completo(),
                "address", m("road", l.rua, "house_number", l.num, "suburb", l.bairro, "city", l.cidade, "state", "Goiás", "country", "Brasil"));
    }

    private Object foursquare(Servidor.Pedido p) {
        double[] c = coordenadas(p.p("ll"));
        if (c == null) return erro("ll inválido");
        Double raio = p.numero("radius"), limite = p.numero("limit");
        List<Dados.Lugar> r = dados.proximos(c[0], c[1], raio == null ? Double.MAX_VALUE : raio / 1000);
        // A query keeps only places whose address text holds every word of it, rather than using
        // Foursquare's search by venue name and category.
        if (!p.p("query").isEmpty()) r.retainAll(dados.geocodifica(p.p("query")));
        if (limite != null && r.size() > limite) r = r.subList(0, limite.intValue());
        return m("meta", m("code", 200), "response", m("venues", Servidor.lista(r, l -> m("name", l.nome, "location", m(
                "address", l.rua + ", " + l.num, "city", l.cidade, "state", "GO", "country", "Brasil",
                "formattedAddress", List.of(l.rua + ", " + l.num + " (" + l.bairro + ")", l.cidade + ", GO", "Brasil"),
                "lat", l.lat, "lng", l.lng)))));
    }

    // ---------------------------------------------------------------- rotas (Bing e HERE)

    private Object bing(Servidor.Pedido p) {
        double[] a = coordenadas(p.p("wp.0")), b = coordenadas(p.p("wp.1"));
        if (a == null || b == null) return erro("wp.0 e wp.1 são obrigatórios");
        // The route joins stops with straight segments, not roads, and gives no legs or travel
        // time, as Bing does.
        List<double[]> caminho = dados.caminho(a[0], a[1], b[0], b[1]);
        return m("statusCode", 200, "resourceSets", List.of(m("resources", List.of(m(
                "travelDistance", comprimento(caminho) / 1000, "routePath", m("line", m("coordinates", caminho)))))));
    }

    private Object hereRota(Servidor.Pedido p) {
        double[] a = coordenadas(p.p("waypoint0")), b = coordenadas(p.p("waypoint1"));
        if (a == null || b == null) return erro("waypoint0 e waypoint1 são obrigatórios");
        List<double[]> caminho = dados.caminho(a[0], a[1], b[0], b[1]);
        // Every path point becomes a maneuver with no instruction or time, unlike HERE's
        // turn-by-turn maneuvers.
        return m("response", m("route", List.of(m("leg", List.of(m("length", Math.round(comprimento(caminho)),
                "maneuver", Servidor.lista(caminho, c -> m("position", m("latitude", c[0], "longitude", c[1])))))))));
    }
}
