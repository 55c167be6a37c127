/*
 * Lower-level contract that builds a provider request for two points and delivers the raw response
 * through untyped listeners.
 */
package br.com.cyderio.framework.route.routes;

import br.com.cyderio.framework.models.GeoPosicao;

import com.android.volley.Response;

public interface IRouteService {

    void buscaRota(GeoPosicao origem, GeoPosicao destino, Response.Listener onSuccess, Response.ErrorListener onFail);

}
