/*
 * Supplies lists of cities and neighbourhoods by combining the local database with requests to the
 * RMTC server. iniciaServico must run before the other methods, because it creates the DAOs they
 * use. buscaCidade always queries the server and answers with the received cities or the stored
 * ones. buscaBairro serves the stored neighbourhoods unless the city has none or its most recently
 * updated one is at least a month old. In that case it fetches them, stamps each with the city id
 * and the current time, and saves them.
 */
package br.com.qualevex.amip002.servicos.rmtc;

import android.content.Context;

import br.com.qualevex.amip002.modelos.Bairro;
import br.com.qualevex.amip002.modelos.Cidade;
import br.com.qualevex.amip002.modelos.RespostaBairro;
import br.com.qualevex.amip002.sql.dao.BairroDao;
import br.com.qualevex.amip002.sql.dao.CidadeDao;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.joda.time.Months;
import org.json.JSONArray;

public class CidadeBairroRequisicaoServico {

    private CidadeDao cidadeDao;
    private BairroDao bairroDao;

    public void iniciaServico(Context context) {
        cidadeDao = new CidadeDao(context);
        bairroDao = new BairroDao(context);
    }

    public void buscaCidade(Response.Listener<List<Cidade>> success, Response.ErrorListener error) {

        // A readable answer replaces the stored cities; each city received is also saved.
        List<Cidade> cidades = cidadeDao.recuperarTodos();

        // The city list needs no parameters.
        List<NameValuePair> params = new ArrayList<>(2);

        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                Urls.url_inf_cidades,
                params,
                response -> {
                    try {

                        JSONArray jsonCidades = response.getJSONArray("data");
                        // Cleared only after "data" is found, so a response without it keeps the
                        // stored cities.
                        cidades.clear();

                        Gson gson = new Gson();

                        for (int i = 0; i < jsonCidades.length(); i++) {
                            Cidade cidade = gson.fromJson(jsonCidades.getJSONObject(i).toString(), Cidade.class);
                            cidades.add(cidade);
                            cidadeDao.salvar(cidade);
                        }

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    } finally {
                        // Because this runs in finally, success is always called. If parsing fails
                        // part way, the list holds only the cities parsed before the failure.
                        success.onResponse(cidades);
                    }
                },
                volleyError -> error.onErrorResponse(volleyError));

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        VolleyHelper.getRequestQueue().add(request);
    }

    public void buscaBairro(int idCidade, Response.Listener<List<Bairro>> success, Response.ErrorListener error) {

        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("qryIdCidade", String.valueOf(idCidade)));

        // These stored neighbourhoods are the answer when no refresh is due.
        List<Bairro> bairros = bairroDao.recuperaPorParametro("id_cidade", String.valueOf(idCidade));

        // usa os bairros salvos e só consulta o servidor quando a última atualização tem um mês ou mais

        if (isAtualizarBairros(idCidade)) {
            CustomRequest request = new CustomRequest(
                    Request.Method.POST,
                    Urls.url_inf_bairros,
                    params,
                    response -> {

                        try {

                            RespostaBairro resposta = new Gson().fromJson(response.toString(), RespostaBairro.class);
                            bairros.clear();

                            for (Bairro bairro : resposta.getData()) {
                                // The city id and the current time are stored on each
                                // neighbourhood, and isAtualizarBairros reads that timestamp on
                                // the next call.
                                bairro.setIdCidade(idCidade);
                                bairro.setDataAtualizacao(Calendar.getInstance());
                                bairroDao.salvar(bairro);
                                bairros.add(bairro);
                            }

                            success.onResponse(bairros);

                        } catch (Exception e) {
                            // Unlike buscaCidade, a parse failure here goes to the error listener
                            // as an empty VolleyError, and no list is returned.
                            error.onErrorResponse(new VolleyError());
                        }

                    },
                    volleyError -> error.onErrorResponse(volleyError));

            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
            VolleyHelper.getRequestQueue().add(request);
        } else {
            success.onResponse(bairros);
        }
    }

    private boolean isAtualizarBairros(int idCidade) {
        Bairro bairro = bairroDao.recuperarUltimoBairroAtualizado(String.valueOf(idCidade));
        // No stored neighbourhood for the city means the list must be fetched.
        return bairro == null || isPassouUmMes(bairro.getDataAtualizacao());
    }

    private boolean isPassouUmMes(Calendar dataAtualizacaoCalendar) {
        Calendar datBairroCalendar = Calendar.getInstance();
        datBairroCalendar.setTime(dataAtualizacaoCalendar.getTime());

        DateTime dataHoraAtual = DateTime.now();
        DateTime dataHoraBairro = new DateTime(datBairroCalendar.getTimeInMillis());

        // Counts whole months only. An update on 10 Jan at 12:00 gives 0 at 9 Feb, so there is no
        // refresh; at 10 Feb 12:00 it gives 1, so the list is refreshed.
        return Months.monthsBetween(dataHoraBairro, dataHoraAtual).getMonths() >= 1;
    }
}
