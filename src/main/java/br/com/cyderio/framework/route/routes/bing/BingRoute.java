/*
 * Bing implementation of IRoute. buscaRota sends the request through BingRouteService, and the
 * string callback parses the JSON with Gson into one Rota per resource set before calling
 * onSuccess.
 */
package br.com.cyderio.framework.route.routes.bing;

import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.models.Rota;
import br.com.cyderio.framework.route.routes.IRoute;
import br.com.cyderio.framework.utils.enums.RouteEnum;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BingRoute implements IRoute {

    BingRouteService bingRouteService = new BingRouteService();
    @Override
    public void buscaRota(final GeoPosicao origem, final GeoPosicao destino, final Response.Listener<List<Rota>> onSuccess, Response.ErrorListener onFail) {

        bingRouteService.buscaRota(origem, destino, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                  // Errors go straight to onFail; parsing happens only on a successful response.
                  onSuccess.onResponse(montaRota(response));
            }
        }, onFail);

    }

    @Override
    public List<Rota> montaRota(String response) {
        List<Rota> rotas = new ArrayList<>();
        BingRouteModel modelo = new Gson().fromJson(response, BingRouteModel.class);
        // Only the first resource of each set is read.
        for (BingRouteModel.Resourceset r : modelo.getResourceSets()){
            Rota rota = new Rota();
            rota.setRouteEnum(RouteEnum.BING);
            // The service asks for distanceUnit=km, so this converts to meters: 12.5 becomes
            // 12500.
            rota.setDistancia(r.getResources()[0].getTravelDistance() * 1000);
            rota.setPosicoesDaRota(getPosicoes(r.getResources()[0].getRoutePath().getLine().getCoordinates()));
            rotas.add(rota);
        }

        return rotas;
    }

    private List<GeoPosicao> getPosicoes(float[][] posicoes){
        List<GeoPosicao> retorno = new ArrayList<>();

        // Each coordinate pair is handed to GeoPosicao in array order, index 0 then index 1.
        for(float[] p : posicoes){
            retorno.add(new GeoPosicao(p[0], p[1]));
        }

        return retorno;
    }
}
