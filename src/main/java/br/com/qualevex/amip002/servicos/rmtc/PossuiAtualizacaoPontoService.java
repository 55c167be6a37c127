/*
 * Asks the server whether any stops changed after a reference date and reports the answer as a
 * Boolean. The date comes either from the locally stored base date or from a Calendar converted by
 * StaticsUtils. Both paths end in fazRequisicaoAtualizacaoPontos, which POSTs qryDataReferencia
 * and reads the "status" flag. Every outcome other than an explicit true status, including a
 * missing date or a network error, reaches the listener as false.
 */
package br.com.qualevex.amip002.servicos.rmtc;

import android.content.Context;

import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PossuiAtualizacaoPontoService {

  private Context context;

  public PossuiAtualizacaoPontoService(Context context) {
    this.context = context;
  }

  /**
   * Metodo para verificar se existem pontos com data superior a data de referencia. Nesta versao
   * a data da base local é utilizada.
   *
   * @param listener Retorno se possui algum ponto novo ou modificado
   */
  public void verificaSePossuiAtualizacaoPontos(final Response.Listener<Boolean> listener) {

    String dataReferencia = StaticsUtils.getDataBasePontosAtualizacao(context);
    fazRequisicaoAtualizacaoPontos(dataReferencia, listener);
  }

  public void verificaSePossuiAtualizacaoPontos(Calendar calendar, final Response.Listener<Boolean> listener) {

    String dataReferencia = StaticsUtils.calendarToString(calendar);
    fazRequisicaoAtualizacaoPontos(dataReferencia, listener);

  }

  private void fazRequisicaoAtualizacaoPontos(String dataReferencia, final Response.Listener<Boolean> listener) {

    // With no reference date, no request is made and the listener is called before this method
    // returns.
    if (StringsUtils.isNullOrEmpty(dataReferencia)) {
      listener.onResponse(false);
    } else {

      CustomRequest req = new CustomRequest(Request.Method.POST, Urls.url_pontos_novos, parametrosPossuiAtualizacaoPontos(dataReferencia), resposta -> {

        // optBoolean falls back to false when "status" is absent or can't be read as a boolean.
        Boolean mudanca = resposta != null && resposta.optBoolean("status", false);

        listener.onResponse(mudanca);

      }, erro -> listener.onResponse(false));

      req.setTag("verifica_ponto_novo");

      req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

      // Adiciona a requisicao a fila de processamento
      VolleyHelper.getRequestQueue().add(req);

    }

  }

  private List<NameValuePair> parametrosPossuiAtualizacaoPontos(String dataReferencia) {

    List<NameValuePair> nameValuePairs = new ArrayList<>(2);

    try {
      nameValuePairs.add(new BasicNameValuePair("qryDataReferencia", dataReferencia));
    } catch (Exception e) {
      nameValuePairs = null;
    }

    return nameValuePairs;
  }

}
