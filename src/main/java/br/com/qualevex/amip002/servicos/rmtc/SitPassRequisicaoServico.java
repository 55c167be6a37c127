/*
 * Searches for SitPass sale points by map position and radius, by stop id and radius, or by city,
 * neighbourhood and street. Each public search first clears the shared fields through resetDados,
 * sets only the ones it uses, and then parametros builds the form from whichever fields are
 * non-null. The reset must come before the assignments, or values from an earlier search would
 * leak into the new form. Requests are POSTed on the shared Volley queue under one tag and return
 * either JSON or a raw stream reader.
 */
package br.com.qualevex.amip002.servicos.rmtc;

import br.com.qualevex.amip002.modelos.SitPass;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.qualevex.amip002.volley.CustomRequestInputStream;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;
import br.com.cyderio.framework.models.GeoPosicao;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SitPassRequisicaoServico {
    /**
     * These fields hold per-search state; they are read only when parametros builds the form,
     * within the same call that set them.
     */
    private GeoPosicao posicaoCentroTela;
    private Float raioProximidade;
    private String idPontoParada;
    private Integer idCidade;
    private String bairro;
    private String logradouro;

    public SitPassRequisicaoServico() {
    }

    private void resetDados() {
        posicaoCentroTela = null;
        raioProximidade = null;
        idPontoParada = null;
        idCidade = null;
        bairro = null;
        logradouro = null;
    }

    public void buscaSitPassProximos(final GeoPosicao posicaoCentroTela, final float raioProximidade, final Response.Listener<JSONObject> listener, final Response.ErrorListener erroListener) {

        this.resetDados();
        this.posicaoCentroTela = posicaoCentroTela;
        // The float is boxed to Float, and parametros sends it through String.valueOf, so 500f
        // goes out as "500.0".
        this.raioProximidade = raioProximidade;
        this.fazRequisicaoRmtc(Urls.url_compra_sitPass_lat_lon, listener, erroListener);
    }

    public void buscaSitPassProximosInputStream(final GeoPosicao posicaoCentroTela, final float raioProximidade, final Response.Listener<InputStreamReader> listener, final Response.ErrorListener erroListener) {

        this.resetDados();
        this.posicaoCentroTela = posicaoCentroTela;
        this.raioProximidade = raioProximidade;

        // Builds the same form as the JSON position search, but the listener receives an
        // InputStreamReader over the body.
        CustomRequestInputStream req = new CustomRequestInputStream(Request.Method.POST, Urls.url_compra_sitPass_lat_lon, this.parametros(), listener, erroListener);

        req.setTag("buscando_proximos_sitpass");

        req.setRetryPolicy(new DefaultRetryPolicy(60000,
                1, 1.0f));

        // Adiciona a requisiçao a fila de processamento
        VolleyHelper.getRequestQueue().add(req);
    }

    public void buscaSitPassProximos(final String idPontoParada, final float raioProximidade, final Response.Listener<JSONObject> listener, final Response.ErrorListener erroListener) {

        this.resetDados();
        this.idPontoParada = idPontoParada;
        this.raioProximidade = raioProximidade;
        this.fazRequisicaoRmtc(Urls.url_compra_sitPass_ponto_parada, listener, erroListener);
    }

    public void buscaSitPassProximos(final int idCidade, final String bairro, final String logradouro, final Response.Listener<JSONObject> listener, final Response.ErrorListener erroListener) {

        this.resetDados();
        this.idCidade = idCidade;
        this.bairro = bairro;
        // A null bairro or logradouro leaves that key out of the form instead of sending an empty
        // value.
        this.logradouro = logradouro;
        this.fazRequisicaoRmtc(Urls.url_compra_sitPass_endereco, listener, erroListener);
    }

    private List<NameValuePair> parametros() {
        // Keys follow field order: position, radius, stop, city, neighbourhood, street; e.g. a
        // stop search sends qryRaioDistancia and then qryPontoParada.
        List<NameValuePair> nameValuePairs = new ArrayList<>(2);

        try {
            if (this.posicaoCentroTela != null) {
                nameValuePairs.add(new BasicNameValuePair("qryLatitude", String.valueOf(this.posicaoCentroTela.getLatitude())));
                nameValuePairs.add(new BasicNameValuePair("qryLongitude", String.valueOf(this.posicaoCentroTela.getLongitude())));
            }

            if (this.raioProximidade != null) {
                nameValuePairs.add(new BasicNameValuePair("qryRaioDistancia", String.valueOf(this.raioProximidade)));
            }

            if (this.idPontoParada != null) {
                nameValuePairs.add(new BasicNameValuePair("qryPontoParada", this.idPontoParada));
            }

            if (this.idCidade != null) {
                nameValuePairs.add(new BasicNameValuePair("qryIdCidade", String.valueOf(this.idCidade)));
            }

            if (this.bairro != null) {
                nameValuePairs.add(new BasicNameValuePair("qryNomeBairro", this.bairro));
            }

            if (this.logradouro != null) {
                nameValuePairs.add(new BasicNameValuePair("qryLogradouro", this.logradouro));
            }
        } catch (Exception e) {
            nameValuePairs = null;
        }

        return nameValuePairs;
    }

    private void fazRequisicaoRmtc(final String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener erroListener) {

        CustomRequest req = new CustomRequest(Request.Method.POST, url, this.parametros(), listener, erroListener);

        // The JSON and stream searches share this tag, so a single cancelAll on it stops either
        // kind.
        req.setTag("buscando_proximos_sitpass");
        FirebaseCrashlytics.getInstance().log("BUSCA_SITPASS");
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));

        VolleyHelper.getRequestQueue().add(req);
    }


    public class RespostaServidor {
        private List<SitPass> data;

        public RespostaServidor() {
        }

        public List<SitPass> getData() {
            // Never returns null: a missing or empty list yields a new empty ArrayList, so callers
            // can iterate without checks.
            return this.data != null && !this.data.isEmpty() ? this.data : new ArrayList<>();
        }

        public void setData(List<SitPass> data) {
            this.data = data;
        }
    }
}
