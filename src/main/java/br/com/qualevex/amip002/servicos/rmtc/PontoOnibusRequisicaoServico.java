/*
 * Fetches the position of one vehicle relative to a bus stop and delivers it as an Onibus.
 * acompanhaOnibus cancels any earlier request with the same tag, so only one lookup is pending at
 * a time. The listener gets the parsed vehicle, or null on a network error or an unreadable
 * answer.
 */
package br.com.qualevex.amip002.servicos.rmtc;

import br.com.qualevex.amip002.modelos.Onibus;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PontoOnibusRequisicaoServico {

    public void acompanhaOnibus(int idPontoParada, int idVeiculo, Response.Listener<Onibus> success) {

        FirebaseCrashlytics.getInstance().log("ACOMPANHA_ONIBUS");

        // Must come before the new request is added with the same tag, or the new request would be
        // cancelled as well.
        VolleyHelper.getRequestQueue().cancelAll("buscando_ponto_onibus");

        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                Urls.url_recuperar_posicao_onibus,
                parametrosLinha(idPontoParada, idVeiculo),
                response -> {

                    try {
                        // Only the first element of the "data" array is used. An empty array
                        // throws, and the listener gets null.
                        success.onResponse(new Gson().fromJson(response.getJSONArray("data").get(0).toString(), Onibus.class));
                    } catch (Exception e) {
                        success.onResponse(null);
                    }

                },
                error -> {
                    success.onResponse(null);
                });

        request.setTag("buscando_ponto_onibus");
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        VolleyHelper.getRequestQueue().add(request);

    }

    private List<NameValuePair> parametrosLinha(int idPontoParada, int idVeiculo) {
        List<NameValuePair> params = new ArrayList<>(2);

        try {
            // Both ids are sent as decimal strings.
            params.add(new BasicNameValuePair("qryIdPontoParada", String.valueOf(idPontoParada)));
            params.add(new BasicNameValuePair("qryIdVeiculo", String.valueOf(idVeiculo)));
        } catch (Exception e) {
            params = null;
        }

        return params;
    }

}
