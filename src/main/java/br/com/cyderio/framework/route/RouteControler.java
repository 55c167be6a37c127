/*
 * Finds a route between two points by trying routing providers one after another. getRota asks
 * RouteFactory for the provider at its shared static position. On an error or an empty answer it
 * moves that position forward and calls itself again, until a provider answers or none is left.
 * After a success, later calls start from the provider that worked. RouteFactory must be
 * constructed first.
 */
package br.com.cyderio.framework.route;

import br.com.cyderio.framework.exceptions.NoConnectivityException;
import br.com.cyderio.framework.exceptions.RouteNotFoundException;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.models.Rota;
import br.com.cyderio.framework.route.routes.IRoute;
import br.com.cyderio.framework.utils.InternetControler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class RouteControler {

    private static IRoute getiRoute(Response.ErrorListener onFail) {
        //External dependencie
        if (!InternetControler.isNetworkConnected(RouteFactory.getContext())) {
            // Without network the caller gets NoConnectivityException, and no provider is tried or
            // advanced.
            onFail.onErrorResponse(new NoConnectivityException());
            return null;
        }

        IRoute rota = RouteFactory.getRouteFactory().getRota();
        if(rota == null){
            //Volta para primeira
            RouteFactory.getRouteFactory().getPrimeiraRota();
            //Deu erro volta para o usuario.
            onFail.onErrorResponse(new RouteNotFoundException());
            return null;
        }
        return rota;
    }

    public static void getRota(final GeoPosicao origem, final GeoPosicao destino, final Response.Listener<List<Rota>> onSuccess, final Response.ErrorListener onFail){

        final IRoute rota = getiRoute(onFail);
        if(rota == null) {
            return;
        }


        //Call service
        rota.buscaRota(origem, destino, new Response.Listener<List<Rota>>() {
            @Override
            public void onResponse(List<Rota> response) {
                // An empty list counts as a failure, so the next provider is tried just as after
                // an error.
                if(response.size() == 0){
                    erroGetRota(origem, destino, onSuccess, onFail);
                }else if(onSuccess != null) {
                    onSuccess.onResponse(response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //testa se tem outros serviços
                erroGetRota(origem, destino, onSuccess, onFail);
            }
        });
    }

    private static void erroGetRota(GeoPosicao origem, GeoPosicao destino, Response.Listener<List<Rota>> onSuccess, Response.ErrorListener onFail) {
        // Avança para o próximo serviço; getiRoute trata o fim da lista
        RouteFactory.getRouteFactory().getProximaRota();
        // The recursion ends when getiRoute returns null, that is, when the advanced position maps
        // to no provider.
        getRota(origem, destino, onSuccess, onFail);
    }

    public static void getPrimeiraRota(GeoPosicao origem, GeoPosicao destino, final Response.Listener<Rota> onSuccess, final Response.ErrorListener onFail){
        getRota(origem, destino, new Response.Listener<List<Rota>>(){
            @Override
            public void onResponse(List<Rota> response) {
                // getRota only forwards non-empty lists, so index 0 exists; only the first route
                // is passed on.
                onSuccess.onResponse(response.get(0));
            }
        }, onFail);
    }


}
