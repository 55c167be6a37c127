/*
 * Defines the endpoint URLs the app calls, as string constants. Most are built by appending a path
 * to a base URL read once from the "amip002.url" system property, with a fallback address. The
 * directions URL, the Wi-Fi rules page and url_supera are fixed addresses.
 * url_politica_privacidade has its own property. The directions constant is declared together with
 * the query parameter names used to build a request.
 */
package br.com.qualevex.amip002.util;

public class Urls {

	public static final String LAUNCH_FROM_URL = "wifi";


	/**
	 * Read when the class initializes, so the property has to be set before Urls is first used;
	 * later changes do not affect the concatenated constants.
	 */
	private static final String url = System.getProperty("amip002.url", "https://simapp.transit-app.example");

    ///// Pontos de parada

    public static final String url_todos_pontos = url + "/data/cached/pontosparada.json";
    public static final String url_todos_pontos_gz = url + "/data/cached/pontosparada.json.gz";
    public static final String url_pontos_novos = url + "/pontoparada/verificarsehanovos";

    public static final String url_inf_ponto_proximos = url + "/pontoparada/proximos";
    public static final String url_inf_ponto = url + "/pontoparada/linhas";
    public static final String url_inf_linha = url + "/pontoparada/previsaochegada";
    public static final String url_recuperar_posicao_onibus = url + "/veiculo/recuperarposicao";
    /**
     * The base of a Directions API query; the names declared with it are the query keys a caller
     * appends, each followed by "=value".
     */
    public static final String url_direcoes = "http://maps.googleapis.com/maps/api/directions/json?",
            origem = "origin",
            destino = "destination",
            sensor = "sensor",
            mode = "mode",
            tempo_partida = "departure_time",
            tempo_chegada = "arrival_time";

    ///// WIFI

    public static final String url_wifi_video = url + "/wifi/recuperarmidia";
    public static final String url_conectar_wifi = url + "/wifi/autorizar";
    public static final String url_regulamento_wifi = "http://wifi.transit-app.example/docs/wifi/regulamento.html";

    ///// Cadastre-se

    public static final String url_login = url + "/cliente/registro";

    ///// Compra SitPass

    public static final String url_compra_sitPass_lat_lon = url + "/sitpass/prvporcoordenadas";
    public static final String url_compra_sitPass_ponto_parada = url + "/sitpass/prvporpontoparada";
    public static final String url_compra_sitPass_endereco = url + "/sitpass/prvporendereco";

    ///// Sorteio

    public static final String url_buscar_dias_sorteio = url + "/appsorte/proximossorteios";
    public static final String url_buscar_id_da_sorte = url + "/appsorte/recuperarnumero";

    ///// Atendimento ao cliente

    public static final String url_acompanhamento = url + "/ticket/webview/qryUsuario/";
    public static final String url_adicionar_foto = url + "/cliente/adicionarfoto";
    public static final String url_avalie_servico = url + "/questionario/webview/qryUsuario/";
    public static final String url_enquete = url +"/enquete/webview/qryUsuario/";
    /**
     * Configured separately from the base URL, so it can point to another host.
     */
    public static final String url_politica_privacidade = System.getProperty("amip002.url.politica", "https://www.transit-app.example/politicaprivacidade.html");
    public static final String url_fale_conosco = url +"/sac/webview/qryUsuario/";
    public static final String url_localizacao_acompanhamento = url + "/cliente/acompanhar";


    ///// SitPass: cidades e bairros

    public static final String url_inf_cidades = url + "/sitpass/cidades";
    public static final String url_inf_bairros = url + "/sitpass/bairros";

    public static final String url_supera = "http://www.developer-site.example";

	public static final String url_endereco_by_name = url + "/pontoparada/pornome";
}
