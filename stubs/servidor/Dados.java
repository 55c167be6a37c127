/*
 * Replacement for the app's backend (not the real one): the made-up data set that Servidor serves
 * (dados.json beside this file) and the rules computed from it — distances, the timetable of each
 * line, where each bus is at a given moment and when it reaches a stop — and, for Mapas, the
 * addresses to geocode against and the paths along the streets the lines run on.
 */
package servidor;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class Dados {

    /** Tempo parado em cada ponto, em minutos. */
    static final double PARADA = 0.5;
    /** Previsões além deste horizonte (minutos) não são informadas. */
    static final int HORIZONTE = 120;
    static final ZoneId ZONA = ZoneId.of("America/Sao_Paulo");

    String dataBase;
    double velocidadeKmh;
    List<Cidade> cidades;
    List<Bairro> bairros;
    List<Ponto> pontos;
    List<Linha> linhas;
    List<PontoVenda> pontosVenda;
    List<Midia> midias;
    Enquete enquete;

    static class Cidade { int id; String nome; }

    static class Bairro { int id, cidade; String nome, abrev; }

    static class Ponto {
        int id, bairro;
        String rua, num, data;
        double lat, lng;
    }

    static class Linha {
        String numero, itinerario, inicio, fim;
        int intervalo;
        List<Integer> pontos;
        List<Veiculo> veiculos;
        transient int[] percurso;
        transient double[] tempos;
    }

    static class Veiculo { String numero; boolean acessivel, gps; }

    static class PontoVenda {
        int id, bairro;
        String nome, servico, rua, num, abre, fecha, diaIni, diaFim;
        double lat, lng;
    }

    static class Midia { String id, arquivo, fim; }

    static class Enquete { String pergunta; List<String> opcoes; }

    /** Uma passagem de um ônibus por um ponto. */
    static class Chegada {
        Viagem viagem;
        ZonedDateTime hora;
        int indice;
    }

    static Dados carregar() {
        Dados d = new Gson().fromJson(new InputStreamReader(Dados.class.getResourceAsStream("dados.json"), StandardCharsets.UTF_8), Dados.class);
        for (Linha l : d.linhas) {
            // ida e volta: o percurso vai até o último ponto e volta ao primeiro
            int n = l.pontos.size();
            l.percurso = new int[2 * n - 1];
            l.tempos = new double[2 * n - 1];
            for (int i = 0; i < l.percurso.length; i++) {
                l.percurso[i] = l.pontos.get(i < n ? i : 2 * n - 2 - i);
                if (i > 0) {
                    Ponto a = d.ponto(l.percurso[i - 1]), b = d.ponto(l.percurso[i]);
                    l.tempos[i] = l.tempos[i - 1] + PARADA + distanciaKm(a.lat, a.lng, b.lat, b.lng) / d.velocidadeKmh * 60;
                }
            }
        }
        return d;
    }

    Ponto ponto(int id) {
        for (Ponto p : pontos) if (p.id == id) return p;
        return null;
    }

    Bairro bairro(int id) {
        for (Bairro b : bairros) if (b.id == id) return b;
        return null;
    }

    Cidade cidade(int id) {
        for (Cidade c : cidades) if (c.id == id) return c;
        return null;
    }

    String endereco(Ponto p) {
        return p.rua + ", " + p.num + " - " + bairro(p.bairro).nome;
    }

    List<Linha> linhasDoPonto(int id) {
        List<Linha> r = new ArrayList<>();
        for (Linha l : linhas) if (l.pontos.contains(id)) r.add(l);
        return r;
    }

    static String destino(Linha l, int indice) {
        String[] partes = l.itinerario.split("/");
        return indice < l.pontos.size() - 1 ? partes[partes.length - 1] : partes[0];
    }

    static int minutos(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** Uma viagem de ida e volta de um veículo, a partir do primeiro ponto. */
    static class Viagem {
        Linha linha;
        Veiculo veiculo;
        ZonedDateTime partida;

        ZonedDateTime hora(int indice) {
            return partida.plusSeconds(Math.round(linha.tempos[indice] * 60));
        }

        boolean emCurso(ZonedDateTime agora) {
            return !agora.isBefore(partida) && agora.isBefore(hora(linha.percurso.length - 1));
        }
    }

    /** Viagens de ontem, hoje e amanhã, pela tabela de horários: a k-ésima partida cabe ao veículo k mod n. */
    static List<Viagem> viagens(Linha l, ZonedDateTime agora) {
        List<Viagem> r = new ArrayList<>();
        LocalDate hoje = agora.withZoneSameInstant(ZONA).toLocalDate();
        for (int dia = -1; dia <= 1; dia++) {
            ZonedDateTime zero = hoje.plusDays(dia).atStartOfDay(ZONA);
            for (int k = 0, m = minutos(l.inicio); m <= minutos(l.fim); k++, m += l.intervalo) {
                Viagem v = new Viagem();
                v.linha = l;
                v.veiculo = l.veiculos.get(k % l.veiculos.size());
                v.partida = zero.plusMinutes(m);
                r.add(v);
            }
        }
        return r;
    }

    /**
     * Passagens pelo ponto de agora até o horizonte, em ordem de hora (a chegada de volta ao
     * primeiro ponto encerra a viagem e não conta). Com veiculo, só as dele e sem horizonte.
     */
    List<Chegada> chegadas(int idPonto, Veiculo veiculo, ZonedDateTime agora) {
        List<Chegada> r = new ArrayList<>();
        for (Linha l : linhas) {
            for (Viagem v : viagens(l, agora)) {
                if (veiculo != null && v.veiculo != veiculo) continue;
                for (int i = 0; i < l.percurso.length - 1; i++) {
                    if (l.percurso[i] != idPonto) continue;
                    Chegada c = new Chegada();
                    c.viagem = v;
                    c.indice = i;
                    c.hora = v.hora(i);
                    boolean passou = c.hora.plusSeconds((long) (PARADA * 60)).isBefore(agora);
                    if (!passou && (veiculo != null || !c.hora.isAfter(agora.plusMinutes(HORIZONTE)))) r.add(c);
                }
            }
        }
        r.sort((a, b) -> a.hora.compareTo(b.hora));
        return r;
    }

    /** Minutos inteiros até a hora dada; negativo quando já passou. */
    static long minutosAte(ZonedDateTime agora, ZonedDateTime hora) {
        return Math.floorDiv(hora.toEpochSecond() - agora.toEpochSecond(), 60);
    }

    /**
     * Posição do veículo {lat, lng, índice do trecho no percurso}: na viagem em curso, interpolada
     * entre os pontos; fora dela, no primeiro ponto, com índice -1.
     */
    double[] posicao(Veiculo veiculo, Linha l, ZonedDateTime agora) {
        for (Viagem v : viagens(l, agora)) {
            if (v.veiculo != veiculo || !v.emCurso(agora)) continue;
            double t = (agora.toEpochSecond() - v.partida.toEpochSecond()) / 60.0;
            int i = 0;
            while (l.tempos[i + 1] <= t) i++;
            Ponto a = ponto(l.percurso[i]), b = ponto(l.percurso[i + 1]);
            double f = Math.max(0, (t - l.tempos[i] - PARADA) / (l.tempos[i + 1] - l.tempos[i] - PARADA));
            return new double[]{a.lat + (b.lat - a.lat) * f, a.lng + (b.lng - a.lng) * f, i};
        }
        Ponto p = ponto(l.percurso[0]);
        return new double[]{p.lat, p.lng, -1};
    }

    static double distanciaKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Texto para comparar: sem acentos, minúsculo, espaços simples. */
    static String normaliza(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim().replaceAll("\\s+", " ");
    }

    /** Um endereço do conjunto (ponto de parada ou ponto de venda), para os geocodificadores. */
    static class Lugar {
        String nome, rua, num, bairro, cidade;
        double lat, lng;

        String completo() {
            return rua + ", " + num + " - " + bairro + ", " + cidade + " - GO, Brasil";
        }
    }

    private transient List<Lugar> lugares;

    synchronized List<Lugar> lugares() {
        if (lugares == null) {
            lugares = new ArrayList<>();
            for (Ponto p : pontos) lugares.add(lugar("Ponto " + p.id, p.rua, p.num, p.bairro, p.lat, p.lng));
            for (PontoVenda v : pontosVenda) lugares.add(lugar(v.nome, v.rua, v.num, v.bairro, v.lat, v.lng));
        }
        return lugares;
    }

    private Lugar lugar(String nome, String rua, String num, int bairro, double lat, double lng) {
        Lugar l = new Lugar();
        l.nome = nome;
        l.rua = rua;
        l.num = num;
        l.bairro = bairro(bairro).nome;
        l.cidade = cidade(bairro(bairro).cidade).nome;
        l.lat = lat;
        l.lng = lng;
        return l;
    }

    /** Endereços cujo texto (com nome, bairro, cidade, estado e país) tem cada palavra da busca. */
    List<Lugar> geocodifica(String texto) {
        List<String> busca = Arrays.asList(normaliza(texto).split("[^a-z0-9]+"));
        List<Lugar> r = new ArrayList<>();
        if (normaliza(texto).isEmpty()) return r;
        for (Lugar l : lugares()) {
            List<String> palavras = Arrays.asList(normaliza(l.nome + " " + l.completo() + " Goiás").split("[^a-z0-9]+"));
            if (palavras.containsAll(busca)) r.add(l);
        }
        return r;
    }

    /** Endereços por distância da posição, até o raio (km). */
    List<Lugar> proximos(double lat, double lng, double raioKm) {
        List<Lugar> r = new ArrayList<>();
        for (Lugar l : lugares()) if (distanciaKm(lat, lng, l.lat, l.lng) <= raioKm) r.add(l);
        r.sort(Comparator.comparingDouble(l -> distanciaKm(lat, lng, l.lat, l.lng)));
        return r;
    }

    /**
     * Caminho pelas ruas das linhas (pontos vizinhos em alguma linha), do ponto mais próximo da
     * origem ao mais próximo do destino: {lat, lng} da origem, dos pontos e do destino.
     */
    List<double[]> caminho(double lat1, double lng1, double lat2, double lng2) {
        Ponto a = proximo(lat1, lng1), b = proximo(lat2, lng2);
        Map<Ponto, Double> dist = new HashMap<>();
        Map<Ponto, Ponto> anterior = new HashMap<>();
        PriorityQueue<Ponto> fila = new PriorityQueue<>(Comparator.comparingDouble(dist::get));
        dist.put(a, 0.0);
        fila.add(a);
        while (!fila.isEmpty()) {
            Ponto p = fila.poll();
            for (Linha l : linhas) {
                for (int i = 0; i + 1 < l.percurso.length; i++) {
                    if (l.percurso[i] != p.id) continue;
                    Ponto q = ponto(l.percurso[i + 1]);
                    double d = dist.get(p) + distanciaKm(p.lat, p.lng, q.lat, q.lng);
                    if (d < dist.getOrDefault(q, Double.MAX_VALUE)) {
                        fila.remove(q);
                        dist.put(q, d);
                        anterior.put(q, p);
                        fila.add(q);
                    }
                }
            }
        }
        List<double[]> r = new ArrayList<>();
        r.add(new double[]{lat2, lng2});
        for (Ponto p = b; p != null && dist.containsKey(b); p = anterior.get(p)) r.add(0, new double[]{p.lat, p.lng});
        r.add(0, new double[]{lat1, lng1});
        for (int i = r.size() - 1; i > 0; i--) if (Arrays.equals(r.get(i), r.get(i - 1))) r.remove(i);
        return r;
    }

    Ponto proximo(double lat, double lng) {
        Ponto r = null;
        for (Ponto p : pontos) if (r == null || distanciaKm(lat, lng, p.lat, p.lng) < distanciaKm(lat, lng, r.lat, r.lng)) r = p;
        return r;
    }
}
