/*
 * Talks to the transit service over Volley to get a stop's lines, arrival forecasts, nearby stops
 * and the full stop list, and caches stop-line data in the local SQL tables. obterPontosHorarios
 * first resolves the stop through obterPontoLinhasRmtc. That method answers from the database when
 * the stop has at least one linked line; otherwise it fetches the stop, saves its lines, the
 * stop-line links and the stop row, and only then calls back. The forecast request is sent only
 * after that callback. Each request goes on the shared VolleyHelper queue with a 60 s timeout and
 * one retry. Failures caught here are logged to Crashlytics and passed to erroListener as an empty
 * VolleyError.
 */
package br.com.qualevex.amip002.servicos.rmtc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.qualevex.amip002.modelos.InfoLinha;
import br.com.qualevex.amip002.modelos.Linha;
import br.com.qualevex.amip002.modelos.PontoLinha;
import br.com.qualevex.amip002.modelos.PontoOnibus;
import br.com.qualevex.amip002.modelos.RespostaPontosHorarios;
import br.com.qualevex.amip002.sql.dao.LinhaDao;
import br.com.qualevex.amip002.sql.dao.PontoDao;
import br.com.qualevex.amip002.sql.dao.PontoLinhaDao;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.qualevex.amip002.volley.CustomRequestInputStream;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;
import br.com.cyderio.framework.models.GeoPosicao;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PontoRequisicaoServico {

  private PontoDao pontoDao;
  private LinhaDao linhaDao;
  private PontoLinhaDao pontoLinhaDao;

  /**
   * Kept so obterPontosProximos can initialize VolleyHelper when the queue isn't ready; the three
   * DAOs are built from the same context in iniciaServico.
   */
  private Context context;

  public PontoRequisicaoServico(Context context) {

    this.iniciaServico(context);

  }

  private void iniciaServico(Context context) {

    this.pontoDao = new PontoDao(context);
    this.linhaDao = new LinhaDao(context);
    this.pontoLinhaDao = new PontoLinhaDao(context);

    this.context = context;

  }

  public void obterPontosHorarios(int idPonto, final Response.Listener<RespostaPontosHorarios> listener, final Response.ErrorListener erroListener) {

    //pega dados do ponto e linhas
    FirebaseCrashlytics.getInstance().log("BUSCA_PONTOS_HORARIO");

    // The forecast request is built only inside this success callback, so a stop that can't be
    // resolved never triggers it, and its failure goes straight to erroListener.
    obterPontoLinhasRmtc(idPonto, pontoOnibus -> { //caso ocorra sucesso ao retornar as linhas de certo ponto, ele faz as requisições para obter as partidas previstas


      try {

        // Passing 0 as the line makes parametrosLinha send only the stop id, so the answer covers
        // every line serving the stop.
        CustomRequest req = new CustomRequest(Request.Method.POST, Urls.url_inf_linha, parametrosLinha(idPonto, 0), resposta -> {
          try {

            //converte as partidas previstas e associa o ponto antes de retornar

            RespostaPontosHorarios pontosHorarios = new Gson().fromJson(resposta.toString(), RespostaPontosHorarios.class);

            // The whole response is mapped by Gson and the resolved stop is attached, so the
            // caller gets forecasts and stop data in one object; any parse failure ends in the
            // catch below.
            pontosHorarios.setPontoOnibus(pontoOnibus);

            listener.onResponse(pontosHorarios);

          } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            erroListener.onErrorResponse(new VolleyError());
          }

        }, erroListener::onErrorResponse);

        // One retry with multiplier 1.0: the first try waits up to 60000 ms, and the retry's
        // timeout grows by 60000 × 1.0 to 120000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

        // Adiciona a requisicao a fila de processamento
        VolleyHelper.getRequestQueue().add(req);

      } catch (Exception e) {
        FirebaseCrashlytics.getInstance().log(e.getMessage());
        erroListener.onErrorResponse(new VolleyError());
      }

    }, erroListener);
  }

  //retorna as linhas que passam por um ponto espeficicado
  public void obterPontoLinhasRmtc(int idPonto, final Response.Listener<PontoOnibus> listener, final Response.ErrorListener erroListener) {
    try {

      //verifica se já possui dados do ponto no sqlite
      //caso contrário busca na rmtc e salva
      //retorna o ponto

      PontoOnibus pontoParadaAtualizado = getPontoNoBancoAtualizado(idPonto);

      // The cache is reused whenever the stop row exists and has at least one linked line; no age
      // check on dateAtualizacao is made here, so a stop stored with zero lines is fetched again
      // on every call.
      if (pontoParadaAtualizado == null
          || pontoParadaAtualizado.getLinhas() == null
          || pontoParadaAtualizado.getLinhas().isEmpty()) {

        CustomRequest req = new CustomRequest(Request.Method.POST, Urls.url_inf_ponto, parametrosPonto(idPonto), resposta -> {

          try {

            // Zeroing seconds and milliseconds stamps every line and the stop with the same
            // whole-minute time, e.g. 14:32:47.512 becomes 14:32:00.000.
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Only the "data" object is mapped; Gson matches its keys to the capitalized field
            // names of RespostaPontoLinhas.
            RespostaPontoLinhas respostaPontoLinhas = new Gson().fromJson(resposta.getJSONObject("data").toString(), RespostaPontoLinhas.class);

            PontoOnibus pontoRetorn = new PontoOnibus();

            pontoRetorn.setId(idPonto);

            pontoRetorn.setGeoPosicao(new GeoPosicao(respostaPontoLinhas.getLatitude(), respostaPontoLinhas.getLongitude()));
            // Replaces the requested id with the one the server returns; a non-numeric
            // IdPontoParada throws NumberFormatException and reaches erroListener through the
            // catch.
            pontoRetorn.setId(Integer.parseInt(respostaPontoLinhas.getIdPontoParada()));
            pontoRetorn.setStrEndereco(respostaPontoLinhas.getEndereco());
            pontoRetorn.setLinhas(respostaPontoLinhas.getLinhas());

            for (Linha linha : respostaPontoLinhas.getLinhas()) {

              linha.setDateAtualizacao(calendar);
              // The line number serves as the id, and it is the same value used for the stop-line
              // link and for the later lookup by "id" in getPontoNoBancoAtualizado.
              linha.setId(linha.getNumero());
              // The name is the itinerary text before the first "/", e.g. "Centro/Terminal" gives
              // "Centro"; with no "/" the whole text is kept, and a null itinerary throws and
              // reaches erroListener.
              linha.setStrNomeDaLinha(linha.getItinerario().split("/")[0]);

              //salva a linha no sql
              //salva ponto-linha no sql
              linhaDao.salvar(linha);

              // Lines and links are saved before the stop row; if anything throws partway, the
              // stop row isn't written, so getPontoNoBancoAtualizado returns null next time and
              // the stop is fetched again.
              salvaPontoLinha(pontoRetorn.getId(), linha.getId());
            }

            pontoRetorn.setDateAtualizacao(calendar);

            pontoDao.salvar(pontoRetorn);

            listener.onResponse(pontoRetorn);

          } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            erroListener.onErrorResponse(new VolleyError());
          }

        }, erroListener::onErrorResponse);

        req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The tag lets a caller cancel pending line lookups with the queue's cancelAll.
        req.setTag("buscando_linhas");

        VolleyHelper.getRequestQueue().add(req);
      } else {

        // The cached path calls back before this method returns, while the network path calls back
        // later from the Volley response.
        listener.onResponse(pontoParadaAtualizado);

      }


    } catch (Exception e) {
      // Covers failures in the database lookup or while building and queuing the request; they are
      // reported the same way as response failures.
      FirebaseCrashlytics.getInstance().log(e.getMessage());
      erroListener.onErrorResponse(new VolleyError());
    }

  }

  /**
   * Adds a link only when this stop has none for the same line, so repeated fetches don't
   * duplicate rows; lines are compared by the string form of the stored line number.
   */
  private void salvaPontoLinha(int idPonto, String idLinha) {

    PontoLinha pontoLinha = null;

    for (PontoLinha existente : pontoLinhaDao.recuperaPorParametro("numero_ponto", String.valueOf(idPonto))) {
      if (String.valueOf(existente.getNumeroLinha()).equals(idLinha)) {
        pontoLinha = existente;
        break;
      }
    }

    if (pontoLinha == null) {
      pontoLinha = new PontoLinha();
      pontoLinha.setId(1);
      pontoLinha.setNumeroPonto(idPonto);
      pontoLinha.setNumeroLinha(idLinha);
      pontoLinhaDao.salvar(pontoLinha);
    }

  }

  private PontoOnibus getPontoNoBancoAtualizado(int idPonto) {

    // Returns null when the stop row is missing; otherwise the row gets the lines reached through
    // the link table, and a link with no matching line row adds nothing.
    PontoOnibus pontoOnibus = pontoDao.recuperarPorID(idPonto);

    if (pontoOnibus != null) {

      List<PontoLinha> listLinhaPonto = pontoLinhaDao.recuperaPorParametro("numero_ponto", String.valueOf(idPonto));
      ArrayList<Linha> listLinhas = new ArrayList<>();

      for (PontoLinha pontoLinha : listLinhaPonto) {
        listLinhas.addAll(linhaDao.recuperaPorParametro("id", String.valueOf(pontoLinha.getNumeroLinha())));
      }

      pontoOnibus.setLinhas(listLinhas);

    }

    return pontoOnibus;

  }

  //metodo que cria os parâmetros a serem utilizados na requisiçao rmtc para retorno das linhas de certo ponto
  private List<NameValuePair> parametrosPonto(int idPonto) {

    List<NameValuePair> nameValuePairs = new ArrayList<>(2);

    try {
      // Sends only the stop id, e.g. stop 4021 gives qryIdPontoParada=4021.
      nameValuePairs.add(new BasicNameValuePair("qryIdPontoParada", String.valueOf(idPonto)));
    } catch (Exception e) {
      nameValuePairs = null;
    }

    return nameValuePairs;
  }

  /**
   * The result always holds two entries, the next bus and the one after. Each entry is tagged with
   * idLinha and the destination. An empty answer or a failure reaches erroListener alone.
   */
  public void obterInfoLinha(int idPonto, int idLinha, final Response.Listener<ArrayList<InfoLinha>> listener, final Response.ErrorListener erroListener) {

    // monta a requisicao para buscar as previsões de chegada da linha no ponto informado
    CustomRequest req = new CustomRequest(Request.Method.POST, Urls.url_inf_linha, parametrosLinha(idPonto, idLinha), resposta -> {
      // Both entries start as empty InfoLinha objects, so when "Proximo" or "Seguinte" is missing
      // or null, a placeholder still fills that slot.
      InfoLinha proximoOnibus = new InfoLinha();
      InfoLinha seguinteOnibus = new InfoLinha();
      String destinoLinha = "";

      try {

        JSONArray jArr = resposta.getJSONArray("data");

        // Emptiness is tested on the array's text form; only the first element is read, and any
        // further elements are ignored.
        if (!jArr.toString().equals("[]")) {

          //pega o primeiro ônibus como se fosse o objeto com as informações
          JSONObject jObj = jArr.getJSONObject(0);
          Gson gson = new Gson();

          if (!jObj.isNull("Destino"))
            destinoLinha = jObj.getString("Destino");

          if (!jObj.isNull("Proximo"))
            proximoOnibus = gson.fromJson(jObj.getJSONObject("Proximo").toString(), InfoLinha.class);

          if (!jObj.isNull("Seguinte"))
            seguinteOnibus = gson.fromJson(jObj.getJSONObject("Seguinte").toString(), InfoLinha.class);

        } else {
          erroListener.onErrorResponse(new VolleyError("Não há partidas previstas para esta linha neste ponto no momento."));
          return;
        }

      } catch (Exception e) {
        FirebaseCrashlytics.getInstance().log(e.getMessage());
        erroListener.onErrorResponse(new VolleyError());
        return;
      }

      ArrayList<InfoLinha> listInfoLinha = new ArrayList<>();
      // Tagging happens after the try, so placeholders are labelled too; the destination stays ""
      // when "Destino" is null.
      proximoOnibus.setLinha(String.valueOf(idLinha));
      seguinteOnibus.setLinha(String.valueOf(idLinha));
      proximoOnibus.setDestino(destinoLinha);
      seguinteOnibus.setDestino(destinoLinha);
      listInfoLinha.add(proximoOnibus);
      listInfoLinha.add(seguinteOnibus);

      listener.onResponse(listInfoLinha);

    }, erroListener);

    req.setTag("carregando_inf_linha");
    // Same 60000 ms timeout and single retry as the other requests here.
    req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    // Adiciona a requisiçao a fila de processamento
    VolleyHelper.getRequestQueue().add(req);

  }

  //monta os parâmetros id do ponto e, se informado, filtro de linha
  private List<NameValuePair> parametrosLinha(int idPonto, int idLinha) {

    List<NameValuePair> nameValuePairs = new ArrayList<>(2);

    try {
      nameValuePairs.add(new BasicNameValuePair("qryIdPontoParada", String.valueOf(idPonto)));

      // Zero or a negative id means no line filter: (123, 0) sends one pair, while (123, 5) also
      // sends qryLinha=5.
      if (idLinha > 0) {
        nameValuePairs.add(new BasicNameValuePair("qryLinha", String.valueOf(idLinha)));
      }

    } catch (Exception e) {
      nameValuePairs = null;
    }

    return nameValuePairs;

  }

  //metodo que faz a requisição na rmtc dos pontos mais próximos

  public void obterPontosProximos(GeoPosicao pLatLng, String raioDistancia, final Response.Listener<JSONObject> listener, final Response.ErrorListener erroListener) {

    // Cancelling by tag drops any earlier nearby-stop search still queued or running, so only the
    // newest search reaches its listener.
    try {
      // cancela a requisicao atual de busca do ponto
      VolleyHelper.getRequestQueue().cancelAll("buscando_proximos_ponto");
    } catch (IllegalStateException e) {
      // An IllegalStateException from the queue is handled by initializing VolleyHelper with the
      // stored context and repeating the cancel.
      VolleyHelper.init(context);
      VolleyHelper.getRequestQueue().cancelAll("buscando_proximos_ponto");
    } finally {
      //adiciona essa requisição na fila...
      FirebaseCrashlytics.getInstance().log("BUSCA_PONTOS_PROXIMOS");

      // Inside finally, the new search is queued after either branch; raioDistancia is sent
      // exactly as given.
      CustomRequest req = new CustomRequest(Request.Method.POST, Urls.url_inf_ponto_proximos, parametrosPontoProximos(pLatLng, raioDistancia), listener, erroListener);

      req.setTag("buscando_proximos_ponto");

      req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

      // Adiciona a requisiçao a fila de processamento
      VolleyHelper.getRequestQueue().add(req);
    }

  }

  public void obterTodosPontos(final Response.Listener<InputStreamReader> listener, final Response.ErrorListener erroListener) {

    // Cancela a requisicao atual de busca do ponto
    VolleyHelper.getRequestQueue().cancelAll("buscando_proximos_ponto");

    // A GET with no form parameters, whose listener receives an InputStreamReader over the body
    // instead of parsed JSON.
    CustomRequestInputStream req = new CustomRequestInputStream(Request.Method.GET, Urls.url_todos_pontos_gz, listener, erroListener);

    req.setTag("buscando_todos_pontos");

    req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

    // Adiciona a requisiçao a fila de processamento
    VolleyHelper.getRequestQueue().add(req);

  }

  private List<NameValuePair> parametrosPontoProximos(GeoPosicao pLatLng, String raioDistancia) {

    List<NameValuePair> nameValuePairs = new ArrayList<>(2);

    try {
      // A null position throws here and is caught, so the method returns null rather than a list.
      nameValuePairs.add(new BasicNameValuePair("qryLatitude", String.valueOf(pLatLng.getLatitude())));
      nameValuePairs.add(new BasicNameValuePair("qryLongitude", String.valueOf(pLatLng.getLongitude())));
      nameValuePairs.add(new BasicNameValuePair("qryRaioDistancia", raioDistancia));
    } catch (Exception e) {
      nameValuePairs = null;
    }

    return nameValuePairs;

  }

  public class RespostaPontoProximo {

    /**
     * Holds the "data" array of a nearby-stops answer; each element is mapped as a
     * RespostaPontoLinhas.
     */
    private List<RespostaPontoLinhas> data;

    public List<RespostaPontoLinhas> getData() {
      return data;
    }

    public void setData(List<RespostaPontoLinhas> data) {
      this.data = data;
    }

    public class Datum {

      private String Longitude;
      private ArrayList<Linha> Linhas;
      private String Latitude;
      private String IdPontoParada;
      private String Endereco;

      public String getIdPontoParada() {
        return IdPontoParada;
      }

      public String getEndereco() {
        return Endereco;
      }

      public void setEndereco(String endereco) {
        Endereco = endereco;
      }

      public String getLatitude() {
        return Latitude;
      }

      public String getLongitude() {
        return Longitude;
      }

      public ArrayList<Linha> getLinhas() {
        return Linhas;
      }

    }

  }

  public class RespostaPontoLinhas implements Parcelable {

    public final Parcelable.Creator<RespostaPontoLinhas> CREATOR = new Parcelable.Creator<RespostaPontoLinhas>() {
      @Override
      public RespostaPontoLinhas createFromParcel(Parcel source) {
        return new RespostaPontoLinhas(source);
      }

      @Override
      public RespostaPontoLinhas[] newArray(int size) {
        return new RespostaPontoLinhas[size];
      }
    };
    private String IdPontoParada;
    private String Endereco;
    private String Latitude;
    private String Longitude;
    private ArrayList<Linha> Linhas;

    public RespostaPontoLinhas() {
      throw new UnsupportedOperationException();
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them, so reordering either
     * side shifts the values; Linhas isn't parceled and stays null after unparceling.
     */
    protected RespostaPontoLinhas(Parcel in) {
      IdPontoParada = in.readString();
      Endereco = in.readString();
      Latitude = in.readString();
      Longitude = in.readString();
    }

    public String getIdPontoParada() {
      return IdPontoParada;
    }

    public String getEndereco() {
      return Endereco;
    }

    public void setEndereco(String endereco) {
      Endereco = endereco;
    }

    public String getLatitude() {
      return Latitude;
    }

    public void setLatitude(String latitude) {
      Latitude = latitude;
    }

    public String getLongitude() {
      return Longitude;
    }

    public void setLongitude(String longitude) {
      Longitude = longitude;
    }

    public ArrayList<Linha> getLinhas() {
      return Linhas;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(IdPontoParada);
      dest.writeString(Endereco);
      dest.writeString(Latitude);
      dest.writeString(Longitude);
    }
  }

}
