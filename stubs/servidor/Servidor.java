/*
 * Replacement for the app's backend (the real one can't be reached from here): a small HTTP server
 * on 127.0.0.1 that answers the endpoints and fields the app uses (util/Urls) from the made-up data
 * set in dados.json — stops, lines and their timetables, buses moving along the lines, SitPass sale
 * points, cities and neighbourhoods — plus the clients, photos, tickets and votes it is sent.
 * Mapas adds the outside map APIs (Google, HERE, OSM, Foursquare, Bing) on the same port.
 * Start: main() prints the base URL; the app is pointed at it with -Damip002.url=<base>.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class Servidor {

    static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Dados dados = Dados.carregar();
    /** O relógio das previsões e posições; um teste pode fixá-lo. */
    public Clock relogio = Clock.system(Dados.ZONA);

    private final HttpServer http;
    private final Map<String, Function<Pedido, Object>> rotas = new LinkedHashMap<>();
    private final Map<Integer, Map<String, String>> clientes = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> fotos = new ConcurrentHashMap<>();
    private final Map<Integer, List<String>> chamados = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> avaliacoes = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> votos = new ConcurrentHashMap<>();
    private final Map<String, LocalDate> midiasVistas = new ConcurrentHashMap<>();
    private int proximoCliente = 1;

    static class Pedido {
        String metodo, caminho, base;
        Map<String, String> params = new HashMap<>();

        String p(String nome) {
            String v = params.get(nome);
            return v == null ? "" : v.trim();
        }

        Double numero(String nome) {
            try {
                return Double.valueOf(p(nome));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /** Resposta que não é JSON: corpo, tipo e cabeçalhos próprios. */
    static class Bruta {
        byte[] corpo;
        String tipo;
        int codigo = 200;
        Map<String, String> cabecalhos = new HashMap<>();

        Bruta(byte[] corpo, String tipo) {
            this.corpo = corpo;
            this.tipo = tipo;
        }
    }

    public static void main(String[] args) throws IOException {
        Servidor s = new Servidor(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
        StringBuilder configuracoes = new StringBuilder();
        s.configuracoes().forEach((nome, valor) -> configuracoes.append("-D").append(nome).append("=").append(valor).append(" "));
        System.out.println(configuracoes.toString().trim());
    }

    /** As propriedades de sistema que apontam o app e a biblioteca para este servidor. */
    public Map<String, String> configuracoes() {
        Map<String, String> c = new java.util.LinkedHashMap<>();
        c.put("amip002.url", url());
        c.put("amip002.url.politica", url() + "/politicaprivacidade.html");
        c.put("amip002.directions.url", url() + "/maps/api/directions/json");
        for (String p : new String[]{"google", "here.geocoder", "here.reverse", "here.route", "osm", "foursquare", "bing"})
            c.put("framework.url." + p, url());
        return c;
    }

    public Servidor(int porta) throws IOException {
        rotas.put("/data/cached/pontosparada.json.gz", this::todosPontos);
        rotas.put("/pontoparada/verificarsehanovos", this::pontosNovos);
        rotas.put("/pontoparada/linhas", this::linhasDoPonto);
        rotas.put("/pontoparada/previsaochegada", this::previsaoChegada);
        rotas.put("/pontoparada/proximos", this::pontosProximos);
        rotas.put("/pontoparada/pornome", this::pontosPorNome);
        rotas.put("/veiculo/recuperarposicao", this::posicaoOnibus);
        rotas.put("/sitpass/prvporcoordenadas", this::sitPassPorCoordenadas);
        rotas.put("/sitpass/prvporpontoparada", this::sitPassPorPonto);
        rotas.put("/sitpass/prvporendereco", this::sitPassPorEndereco);
        rotas.put("/sitpass/cidades", p -> resposta(true, "", lista(dados.cidades, c -> m("IdCidade", c.id, "Nome", c.nome))));
        rotas.put("/sitpass/bairros", this::bairros);
        rotas.put("/sitpass/foto/", this::fotoPontoVenda);
        rotas.put("/cliente/registro", this::registro);
        rotas.put("/cliente/adicionarfoto", this::adicionarFoto);
        rotas.put("/cliente/foto/", p -> {
            byte[] foto = fotos.get(inteiro(ultimoSegmento(p.caminho).replace(".jpg", "")));
            return foto == null ? null : new Bruta(foto, "image/jpeg");
        });
        rotas.put("/cliente/acompanhar", this::acompanhar);
        rotas.put("/wifi/recuperarmidia", this::recuperarMidia);
        rotas.put("/wifi/autorizar", this::autorizarWifi);
        rotas.put("/wifi/midia/", this::arquivoMidia);
        rotas.put("/sac/webview/qryUsuario/", this::faleConosco);
        rotas.put("/ticket/webview/qryUsuario/", this::chamados);
        rotas.put("/questionario/webview/qryUsuario/", this::avaliacao);
        rotas.put("/enquete/webview/qryUsuario/", this::enquete);
        rotas.put("/politicaprivacidade.html", p -> pagina("Política de privacidade",
                "<p>Guardamos seu nome, e-mail, telefone, foto e, enquanto o aplicativo está aberto, sua posição,"
                        + " apenas para mostrar pontos, previsões e atendimento. Nada é repassado a terceiros.</p>"
                        + "<p>Peça a exclusão dos seus dados pelo Fale conosco.</p>"));

        new Mapas(this).registra(rotas);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        http.createContext("/", this::atender);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "servidor");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void parar() {
        http.stop(0);
    }

    private void atender(HttpExchange troca) throws IOException {
        try (troca) {
            Pedido p = new Pedido();
            p.metodo = troca.getRequestMethod();
            p.caminho = troca.getRequestURI().getPath();
            p.base = "http://" + troca.getRequestHeaders().getFirst("Host");
            // A linha do pedido chega lida byte a byte (ISO-8859-1); o que não veio codificado com % é UTF-8.
            String consulta = troca.getRequestURI().getRawQuery();
            lerParametros(consulta == null ? null : new String(consulta.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), p.params);
            lerParametros(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p.params);

            Object r = null;
            for (Map.Entry<String, Function<Pedido, Object>> rota : rotas.entrySet()) {
                String k = rota.getKey();
                if (k.endsWith("/") ? p.caminho.startsWith(k) : p.caminho.equals(k)) {
                    r = rota.getValue().apply(p);
                    break;
                }
            }
            Bruta b = r instanceof Bruta ? (Bruta) r
                    : r == null ? pagina404()
                    : new Bruta(GSON.toJson(r).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            troca.getResponseHeaders().set("Content-Type", b.tipo);
            b.cabecalhos.forEach(troca.getResponseHeaders()::set);
            troca.sendResponseHeaders(b.codigo, b.corpo.length == 0 ? -1 : b.corpo.length);
            troca.getResponseBody().write(b.corpo);
        } catch (RuntimeException e) {
            e.printStackTrace();
            troca.sendResponseHeaders(500, -1);
        }
    }

    private static void lerParametros(String texto, Map<String, String> params) {
        if (texto == null || texto.isEmpty()) return;
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) params.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- pontos, linhas e previsões

    private ZonedDateTime agora() {
        return ZonedDateTime.now(relogio).withZoneSameInstant(Dados.ZONA);
    }

    private Map<String, Object> ponto(Dados.Ponto p) {
        return m("IdPontoParada", String.valueOf(p.id), "Endereco", dados.endereco(p),
                "Latitude", String.valueOf(p.lat), "Longitude", String.valueOf(p.lng),
                "Linhas", lista(dados.linhasDoPonto(p.id), l -> m("Numero", l.numero, "Itinerario", l.itinerario)));
    }

    private Object todosPontos(Pedido p) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(saida)) {
            gz.write(GSON.toJson(m("data", lista(dados.pontos, this::ponto))).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Bruta(saida.toByteArray(), "application/gzip");
    }

    private Object pontosNovos(Pedido p) {
        LocalDate referencia;
        try {
            referencia = LocalDate.parse(p.p("qryDataReferencia"), DATA);
        } catch (RuntimeException e) {
            return resposta(false, "Data de referência inválida", null);
        }
        boolean novos = false;
        for (Dados.Ponto ponto : dados.pontos) {
            novos |= LocalDate.parse(ponto.data != null ? ponto.data : dados.dataBase, DATA).isAfter(referencia);
        }
        return resposta(novos, "", null);
    }

    private Dados.Ponto pontoPedido(Pedido p, String nome) {
        Double id = p.numero(nome);
        return id == null ? null : dados.ponto(id.intValue());
    }

    private Object linhasDoPonto(Pedido p) {
        Dados.Ponto ponto = pontoPedido(p, "qryIdPontoParada");
        return ponto == null ? resposta(false, "Ponto de parada não encontrado", null) : resposta(true, "", ponto(ponto));
    }

    /** As duas próximas passagens de cada linha e sentido pelo ponto, pela tabela e pelo relógio. */
    private Object previsaoChegada(Pedido p) {
        Dados.Ponto ponto = pontoPedido(p, "qryIdPontoParada");
        if (ponto == null) return resposta(false, "Ponto de parada não encontrado", new ArrayList<>());
        Double filtro = p.numero("qryLinha");
        ZonedDateTime agora = agora();
        Map<String, Map<String, Object>> porSentido = new LinkedHashMap<>();
        for (Dados.Chegada c : dados.chegadas(ponto.id, null, agora)) {
            Dados.Linha l = c.viagem.linha;
            if (filtro != null && filtro.intValue() != Integer.parseInt(l.numero)) continue;
            String destino = Dados.destino(l, c.indice);
            Map<String, Object> info = porSentido.computeIfAbsent(l.numero + "/" + destino,
                    k -> m("Linha", l.numero, "Destino", destino, "Proximo", null, "Seguinte", null));
            Object detalhe = m("Qualidade", !agora.isBefore(c.viagem.partida) && c.viagem.veiculo.gps ? "Tempo Real" : "Aproximado",
                    "NumeroOnibus", c.viagem.veiculo.numero,
                    "PrevisaoChegada", String.valueOf(Math.max(0, Dados.minutosAte(agora, c.hora))));
            if (info.get("Proximo") == null) info.put("Proximo", detalhe);
            else if (info.get("Seguinte") == null) info.put("Seguinte", detalhe);
        }
        List<Map<String, Object>> data = new ArrayList<>(porSentido.values());
        data.sort(Comparator.comparing((Map<String, Object> i) -> Integer.valueOf((String) i.get("Linha")))
                .thenComparing(i -> (String) i.get("Destino")));
        return resposta(!data.isEmpty(), data.isEmpty() ? "Não há partidas previstas para este ponto no momento." : "", data);
    }

    private Object posicaoOnibus(Pedido p) {
        Dados.Ponto ponto = pontoPedido(p, "qryIdPontoParada");
        for (Dados.Linha l : dados.linhas) {
            for (Dados.Veiculo v : l.veiculos) {
                if (!v.numero.equals(p.p("qryIdVeiculo"))) continue;
                if (ponto == null || !l.pontos.contains(ponto.id))
                    return resposta(false, "O veículo não passa neste ponto", new ArrayList<>());
                ZonedDateTime agora = agora();
                double[] pos = dados.posicao(v, l, agora);
                List<Dados.Chegada> chegadas = dados.chegadas(ponto.id, v, agora);
                Dados.Chegada c = chegadas.isEmpty() ? null : chegadas.get(0);
                Object onibus = m("Numero", v.numero, "Acessivel", v.acessivel ? "S" : "N",
                        "Situacao", pos[2] >= 0 ? "Em viagem" : "No terminal",
                        "Posicao", m("Latitude", String.valueOf(pos[0]), "Longitude", String.valueOf(pos[1])),
                        "Linha", m("LinhaNumero", l.numero, "LinhaItinerario", l.itinerario),
                        "Destino", m("DestinoNome", Dados.destino(l, (int) Math.max(0, pos[2]))),
                        "PontoParada", m("PontoEndereco", dados.endereco(ponto), "PontoId", String.valueOf(ponto.id)),
                        "Previsao", c == null ? m("HoraChegadaPrevista", "", "PrevisaoChegada", "")
                                : m("HoraChegadaPrevista", c.hora.format(HORA), "PrevisaoChegada", String.valueOf(Dados.minutosAte(agora, c.hora))));
                return resposta(true, "", List.of(onibus));
            }
        }
        return resposta(false, "Veículo não encontrado", new ArrayList<>());
    }

    private Object pontosProximos(Pedido p) {
        Double lat = p.numero("qryLatitude"), lng = p.numero("qryLongitude"), raio = p.numero("qryRaioDistancia");
        if (lat == null || lng == null || raio == null) return resposta(false, "Posição inválida", new ArrayList<>());
        List<Dados.Ponto> r = new ArrayList<>();
        for (Dados.Ponto ponto : dados.pontos)
            if (Dados.distanciaKm(lat, lng, ponto.lat, ponto.lng) <= raio) r.add(ponto);
        r.sort(Comparator.comparingDouble(ponto -> Dados.distanciaKm(lat, lng, ponto.lat, ponto.lng)));
        return resposta(true, "", lista(r, this::ponto));
    }

    /** Por número do ponto ou por parte do endereço, sem diferença de acentos e maiúsculas. */
    private Object pontosPorNome(Pedido p) {
        String termo = Dados.normaliza(p.p("qryTermoConsulta"));
        if (termo.isEmpty()) return resposta(false, "Informe o endereço ou o número do ponto.", new ArrayList<>());
        List<Dados.Ponto> r = new ArrayList<>();
        for (Dados.Ponto ponto : dados.pontos) {
            if (String.valueOf(ponto.id).equals(termo) || Dados.normaliza(dados.endereco(ponto)).contains(termo)) r.add(ponto);
        }
        if (r.isEmpty()) return resposta(false, "Nenhum ponto encontrado para \"" + p.p("qryTermoConsulta") + "\".", new ArrayList<>());
        return resposta(true, "", lista(r, this::ponto));
    }

    // ---------------------------------------------------------------- SitPass

    private Map<String, Object> pontoVenda(Dados.PontoVenda v, String base) {
        Dados.Bairro b = dados.bairro(v.bairro);
        return m("IdPontoVenda", v.id, "NomeFantasia", v.nome, "ServicoDisponivel", v.servico,
                "Foto", base + "/sitpass/foto/" + v.id + ".png",
                "GeoReferencia", m("Latitude", String.valueOf(v.lat), "Longitude", String.valueOf(v.lng)),
                "Funcionamento", m("HorarioAbertura", v.abre, "HorarioFechamento", v.fecha, "DiaSemanaInicio", v.diaIni, "DiaSemanaTermino", v.diaFim),
                "Endereco", m("Logradouro", v.rua, "Numero", v.num, "Bairro", b.nome, "Cidade", dados.cidade(b.cidade).nome));
    }

    private Object pontosVendaProximos(double lat, double lng, Double raio, String base) {
        if (raio == null) return resposta(false, "Raio inválido", new ArrayList<>());
        List<Dados.PontoVenda> r = new ArrayList<>();
        for (Dados.PontoVenda v : dados.pontosVenda)
            if (Dados.distanciaKm(lat, lng, v.lat, v.lng) <= raio) r.add(v);
        r.sort(Comparator.comparingDouble(v -> Dados.distanciaKm(lat, lng, v.lat, v.lng)));
        return resposta(true, "", lista(r, v -> pontoVenda(v, base)));
    }

    private Object sitPassPorCoordenadas(Pedido p) {
        Double lat = p.numero("qryLatitude"), lng = p.numero("qryLongitude");
        if (lat == null || lng == null) return resposta(false, "Posição inválida", new ArrayList<>());
        return pontosVendaProximos(lat, lng, p.numero("qryRaioDistancia"), p.base);
    }

    private Object sitPassPorPonto(Pedido p) {
        Dados.Ponto ponto = pontoPedido(p, "qryPontoParada");
        if (ponto == null) return resposta(false, "Ponto de parada não encontrado", new ArrayList<>());
        return pontosVendaProximos(ponto.lat, ponto.lng, p.numero("qryRaioDistancia"), p.base);
    }

    /** Cidade pelo id; bairro e logradouro comparados sem acentos (o app manda o bairro sem eles). */
    private Object sitPassPorEndereco(Pedido p) {
        Double cidade = p.numero("qryIdCidade");
        String bairro = Dados.normaliza(p.p("qryNomeBairro")), rua = Dados.normaliza(p.p("qryLogradouro"));
        List<Map<String, Object>> r = new ArrayList<>();
        for (Dados.PontoVenda v : dados.pontosVenda) {
            Dados.Bairro b = dados.bairro(v.bairro);
            if (cidade != null && b.cidade != cidade.intValue()) continue;
            if (!bairro.isEmpty() && !Dados.normaliza(b.nome).equals(bairro) && !Dados.normaliza(b.abrev).equals(bairro)) continue;
            if (!rua.isEmpty() && !Dados.normaliza(v.rua).contains(rua)) continue;
            r.add(pontoVenda(v, p.base));
        }
        return resposta(true, r.isEmpty() ? "Nenhum ponto de venda encontrado no endereço informado." : "", r);
    }

    private Object bairros(Pedido p) {
        Double cidade = p.numero("qryIdCidade");
        if (cidade == null || dados.cidade(cidade.intValue()) == null) return resposta(false, "Cidade não encontrada", new ArrayList<>());
        List<Map<String, Object>> r = new ArrayList<>();
        for (Dados.Bairro b : dados.bairros) {
            if (b.cidade == cidade.intValue())
                r.add(m("IdBairro", b.id, "Nome", b.abrev, "NomeCompleto", b.nome, "CidadeNome", dados.cidade(b.cidade).nome));
        }
        return resposta(true, "", r);
    }

    /** Foto do ponto de venda: um quadro de uma cor por serviço (bilhete, recarga ou os dois). */
    private Object fotoPontoVenda(Pedido p) {
        for (Dados.PontoVenda v : dados.pontosVenda) {
            if (!(v.id + ".png").equals(ultimoSegmento(p.caminho))) continue;
            Color cor = v.servico.equals("Bilhete") ? new Color(0x1565C0) : v.servico.equals("Recarga") ? new Color(0x2E7D32) : new Color(0xEF6C00);
            BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < img.getWidth(); x++)
                for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, cor.getRGB());
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", saida);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Bruta(saida.toByteArray(), "image/png");
        }
        return null;
    }

    // ---------------------------------------------------------------- clientes

    private Map<String, String> cliente(Pedido p) {
        Double id = p.numero("qryIdCliente");
        return id == null ? null : clientes.get(id.intValue());
    }

    /**
     * Cadastra ou atualiza: pelo id quando vem, senão pelo e-mail; campos vazios mantêm o valor
     * anterior. CPF e data de nascimento, quando vêm, são conferidos.
     */
    private synchronized Object registro(Pedido p) {
        String cpf = p.p("qryClienteCPF").replaceAll("\\D", "");
        if (!p.p("qryClienteCPF").isEmpty() && !cpfValido(cpf)) return resposta(false, "CPF inválido.", null);
        if (!p.p("qryClienteDtaNasc").isEmpty()) {
            try {
                if (!LocalDate.parse(p.p("qryClienteDtaNasc"), DATA).isBefore(LocalDate.now(relogio))) throw new IllegalArgumentException();
            } catch (RuntimeException e) {
                return resposta(false, "Data de nascimento inválida.", null);
            }
        }
        Double pedido = p.numero("qryIdCliente");
        Integer id = pedido != null && pedido > 0 ? pedido.intValue() : null;
        if (id == null && !p.p("qryClienteEmail").isEmpty()) {
            for (Map.Entry<Integer, Map<String, String>> c : clientes.entrySet())
                if (p.p("qryClienteEmail").equalsIgnoreCase(c.getValue().get("email"))) id = c.getKey();
        }
        if (id == null) id = proximoCliente;
        proximoCliente = Math.max(proximoCliente, id + 1);
        Map<String, String> c = clientes.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
        String[][] campos = {{"nome", "qryClienteNome"}, {"email", "qryClienteEmail"}, {"telefone", "qryClienteTelefone"},
                {"foto", "qryFotoURL"}, {"origem", "qryClienteOrigem"}, {"push", "qryPushID"}, {"device", "qryTipoDevice"},
                {"nascimento", "qryClienteDtaNasc"}, {"promocaoData", "qryPromocaoDataAceite"}, {"promocao", "qryPromocaoAceite"}};
        for (String[] campo : campos) if (!p.p(campo[1]).isEmpty()) c.put(campo[0], p.p(campo[1]));
        if (!cpf.isEmpty()) c.put("cpf", cpf);
        return resposta(true, "", m("IdCliente", id, "UrlFoto", c.getOrDefault("foto", "")));
    }

    static boolean cpfValido(String cpf) {
        if (!cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) soma += (cpf.charAt(i) - '0') * (n + 1 - i);
            if ((soma * 10 % 11) % 10 != cpf.charAt(n) - '0') return false;
        }
        return true;
    }

    private Object adicionarFoto(Pedido p) {
        Map<String, String> c = cliente(p);
        if (c == null) return resposta(false, "Cliente não encontrado", null);
        byte[] foto;
        try {
            foto = Base64.getMimeDecoder().decode(p.p("qryFotoBase64"));
        } catch (IllegalArgumentException e) {
            foto = new byte[0];
        }
        if (foto.length < 3 || (foto[0] & 0xFF) != 0xFF || (foto[1] & 0xFF) != 0xD8) return resposta(false, "A foto deve ser uma imagem JPEG.", null);
        int id = p.numero("qryIdCliente").intValue();
        fotos.put(id, foto);
        c.put("foto", p.base + "/cliente/foto/" + id + ".jpg");
        return resposta(true, "", m("IdCliente", id, "UrlFoto", c.get("foto")));
    }

    private Object acompanhar(Pedido p) {
        Map<String, String> c = cliente(p);
        if (c == null) return resposta(false, "Cliente não encontrado", null);
        Double lat = p.numero("qryLatitude"), lng = p.numero("qryLongitude");
        if (lat == null || lng == null) return resposta(false, "Posição não informada", null);
        c.put("posicao", lat + "," + lng);
        c.put("posicaoHora", agora().format(DATA_HORA));
        return resposta(true, "", null);
    }

    // ---------------------------------------------------------------- Wi-Fi

    /** Erro como o app o lê: 200, corpo que não é JSON e o texto no cabeçalho "mensagem" (ASCII). */
    private static Bruta erroWifi(String mensagem) {
        Bruta b = new Bruta(mensagem.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        b.cabecalhos.put("mensagem", mensagem);
        return b;
    }

    /** A primeira mídia em vigor que o cliente ainda não viu hoje; sem ela, status false (acesso direto). */
    private Object recuperarMidia(Pedido p) {
        if (cliente(p) == null) return erroWifi("Cadastre seus dados para usar o Wi-Fi");
        LocalDateTime agora = agora().toLocalDateTime();
        for (Dados.Midia midia : dados.midias) {
            if (LocalDateTime.parse(midia.fim, DATA_HORA).isBefore(agora)) continue;
            if (agora.toLocalDate().equals(midiasVistas.get(p.p("qryIdCliente") + "/" + midia.id))) continue;
            return resposta(true, "", m("endtime", midia.fim, "videoid", midia.id, "videourl", p.base + "/wifi/midia/" + midia.arquivo));
        }
        return resposta(false, "Nenhuma mídia disponível", null);
    }

    private Object autorizarWifi(Pedido p) {
        if (cliente(p) == null) return erroWifi("Cadastre seus dados para usar o Wi-Fi");
        if (!p.p("qryClienteIP").matches("(\\d{1,3}\\.){3}\\d{1,3}") || p.p("qryClienteIP").startsWith("0.")) return erroWifi("Aparelho fora da rede Wi-Fi");
        for (Dados.Midia midia : dados.midias) {
            if (midia.id.equals(p.p("qryAdsMidia"))) midiasVistas.put(p.p("qryIdCliente") + "/" + midia.id, agora().toLocalDate());
        }
        cliente(p).put("ip", p.p("qryClienteIP"));
        return resposta(true, "", null);
    }

    private Object arquivoMidia(Pedido p) {
        for (Dados.Midia midia : dados.midias) {
            if (!midia.arquivo.equals(ultimoSegmento(p.caminho))) continue;
            try (InputStream in = Servidor.class.getResourceAsStream(midia.arquivo)) {
                return new Bruta(in.readAllBytes(), "video/mp4");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- páginas (WebView)

    private Object faleConosco(Pedido p) {
        Map<String, String> c = cliente(ultimoSegmento(p.caminho));
        if (c == null) return pagina404();
        String corpo = "";
        if (p.metodo.equals("POST") && !p.p("mensagem").isEmpty()) {
            List<String> lista = chamados.computeIfAbsent(inteiro(ultimoSegmento(p.caminho)), k -> new ArrayList<>());
            lista.add(agora().format(DATA) + " — " + p.p("mensagem"));
            corpo = "<p>Mensagem recebida. Protocolo nº " + lista.size() + ".</p>";
        }
        return pagina("Fale conosco", "<p>Olá, " + html(c.getOrDefault("nome", "")) + ".</p>" + corpo
                + "<form method='post'><textarea name='mensagem'></textarea><button>Enviar</button></form>");
    }

    private Object chamados(Pedido p) {
        if (cliente(ultimoSegmento(p.caminho)) == null) return pagina404();
        List<String> lista = chamados.getOrDefault(inteiro(ultimoSegmento(p.caminho)), List.of());
        StringBuilder s = new StringBuilder(lista.isEmpty() ? "<p>Nenhum atendimento aberto.</p>" : "<ol>");
        for (String chamado : lista) s.append("<li>").append(html(chamado)).append("</li>");
        return pagina("Acompanhamento", s + (lista.isEmpty() ? "" : "</ol>"));
    }

    private Object avaliacao(Pedido p) {
        if (cliente(ultimoSegmento(p.caminho)) == null) return pagina404();
        Double nota = p.numero("nota");
        if (p.metodo.equals("POST") && nota != null && nota >= 1 && nota <= 5) avaliacoes.put(inteiro(ultimoSegmento(p.caminho)), nota.intValue());
        Integer sua = avaliacoes.get(inteiro(ultimoSegmento(p.caminho)));
        StringBuilder s = new StringBuilder(sua == null ? "" : "<p>Sua nota: " + sua + ". Média: "
                + String.format("%.1f", avaliacoes.values().stream().mapToInt(i -> i).average().orElse(0)) + ".</p>");
        s.append("<form method='post'>");
        for (int i = 1; i <= 5; i++) s.append("<button name='nota' value='").append(i).append("'>").append(i).append("</button>");
        return pagina("Avalie o serviço", s + "</form>");
    }

    private Object enquete(Pedido p) {
        if (cliente(ultimoSegmento(p.caminho)) == null) return pagina404();
        Double opcao = p.numero("opcao");
        if (p.metodo.equals("POST") && opcao != null && opcao >= 0 && opcao < dados.enquete.opcoes.size())
            votos.put(inteiro(ultimoSegmento(p.caminho)), opcao.intValue());
        StringBuilder s = new StringBuilder("<p>" + html(dados.enquete.pergunta) + "</p><form method='post'>");
        for (int i = 0; i < dados.enquete.opcoes.size(); i++) {
            final int o = i;
            s.append("<button name='opcao' value='").append(i).append("'>").append(html(dados.enquete.opcoes.get(i)))
                    .append("</button> ").append(votos.values().stream().filter(v -> v == o).count()).append(" voto(s)<br>");
        }
        return pagina("Enquete", s + "</form>");
    }

    private Map<String, String> cliente(String id) {
        return clientes.get(inteiro(id));
    }

    private static Bruta pagina(String titulo, String corpo) {
        return new Bruta(("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + titulo + "</title></head><body><h1>"
                + titulo + "</h1>" + corpo + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static Bruta pagina404() {
        Bruta b = pagina("Não encontrado", "<p>Página ou usuário não encontrado.</p>");
        b.codigo = 404;
        return b;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- auxiliares

    static Map<String, Object> resposta(boolean status, String mensagem, Object data) {
        return m("status", status, "mensagem", mensagem, "data", data);
    }

    static Map<String, Object> m(Object... chavesValores) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) r.put((String) chavesValores[i], chavesValores[i + 1]);
        return r;
    }

    static <T> List<Object> lista(List<T> itens, Function<T, Object> f) {
        List<Object> r = new ArrayList<>();
        for (T t : itens) r.add(f.apply(t));
        return r;
    }

    private static String ultimoSegmento(String caminho) {
        return caminho.substring(caminho.lastIndexOf('/') + 1);
    }

    private static int inteiro(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
