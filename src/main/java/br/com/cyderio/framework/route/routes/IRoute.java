/*
 * Contract for one routing provider: buscaRota fetches routes between two points asynchronously,
 * and montaRota turns a raw response body into Rota objects.
 */
package br.com.cyderio.framework.route.routes;

import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.models.Rota;

import com.android.volley.Response;

import java.util.List;

public interface IRoute {

    void buscaRota(GeoPosicao origem, GeoPosicao destino, Response.Listener<List<Rota>> onSuccess, Response.ErrorListener onFail);

    List<Rota> montaRota(String response);


}
