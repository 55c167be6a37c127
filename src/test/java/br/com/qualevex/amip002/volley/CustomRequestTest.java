/*
 * Checks, under Robolectric, how two Volley requests turn data into bytes and back. CustomRequest
 * writes name-value pairs as a UTF-8 form body and turns an answer into a JSONObject or a
 * VolleyException. CustomRequestInputStream gives the body back as a reader whether or not it
 * arrived gzipped. Each test calls getBody or parseNetworkResponse directly on responses built by
 * resposta, so nothing goes over a network.
 */
package br.com.qualevex.amip002.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomRequestTest {

    /**
     * Always status 200; the false and the 0 are NetworkResponse's notModified flag and its
     * network time in milliseconds.
     */
    private static NetworkResponse resposta(byte[] corpo, Header... headers) {
        return new NetworkResponse(200, corpo, false, 0, Arrays.asList(headers));
    }

    @Test
    public void enviaOsParesComoFormularioENuloViraVazio() throws Exception {
        CustomRequest req = new CustomRequest(Request.Method.POST, "http://127.0.0.1/cliente/registro",
                Arrays.asList(new BasicNameValuePair("qryIdCliente", "7"), new BasicNameValuePair("qryPushID", null),
                        new BasicNameValuePair("qryClienteNome", "José Silva")), r -> { }, e -> { });

        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", req.getBodyContentType());
        // The expected text shows the encoding rules: every pair ends with '&', the last one too.
        // A null value is written as an empty value, and é becomes its two UTF-8 bytes %C3%A9,
        // with the space as '+'.
        assertEquals("qryIdCliente=7&qryPushID=&qryClienteNome=Jos%C3%A9+Silva&",
                new String(req.getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void respostaJsonViraObjetoERespostaIlegivelTrazOCabecalhoMensagem() throws Exception {
        CustomRequest req = new CustomRequest(Request.Method.POST, "http://127.0.0.1/wifi/autorizar",
                Collections.emptyList(), r -> { }, e -> { });

        Response<JSONObject> ok = req.parseNetworkResponse(resposta("{\"status\":true}".getBytes(StandardCharsets.UTF_8)));
        assertTrue(ok.result.getBoolean("status"));

        // '<html>' is not JSON, so the result must be an error that still holds the status and
        // headers, and the mensagem header can be read from it.
        Response<JSONObject> erro = req.parseNetworkResponse(resposta("<html>".getBytes(StandardCharsets.UTF_8),
                new Header("mensagem", "CPF já cadastrado")));
        VolleyException excecao = (VolleyException) erro.error;
        assertEquals(200, excecao.respostaRequisicao.statusCode);
        assertEquals("CPF já cadastrado", excecao.respostaRequisicao.headers.get("mensagem"));
    }

    @Test
    public void corpoGzipOuSimplesChegaComoOMesmoTexto() throws Exception {
        String json = "{\"data\":[{\"IdPontoParada\":\"1\",\"Endereco\":\"Praça Cívica\"}]}";
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        CustomRequestInputStream req = new CustomRequestInputStream(Request.Method.GET,
                "http://127.0.0.1/data/cached/pontosparada.json.gz", r -> { }, e -> { });

        // The request and the missing headers are the same in both calls, so only the bytes of the
        // body can decide whether to gunzip.
        assertEquals(json, ler(req.parseNetworkResponse(resposta(gz.toByteArray())).result));
        assertEquals(json, ler(req.parseNetworkResponse(resposta(json.getBytes(StandardCharsets.UTF_8))).result));
    }

    private static String ler(InputStreamReader reader) throws Exception {
        StringWriter texto = new StringWriter();
        char[] buffer = new char[256];
        // Reader.read blocks until it has read something, so it gives 0 only for an empty buffer;
        // the loop ends on the -1 at the end of the text.
        for (int n; (n = reader.read(buffer)) > 0; ) {
            texto.write(buffer, 0, n);
        }
        return texto.toString();
    }
}
