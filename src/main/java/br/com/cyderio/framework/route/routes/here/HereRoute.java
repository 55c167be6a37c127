/*
 * Fetches a route between two positions from the HERE routing service and turns the JSON reply
 * into a list of Rota objects tagged HERE. buscaRota hands the request to HereRouteService. When
 * the reply string arrives, it is parsed with montaRota before the caller's success listener is
 * called, and errors go straight to the caller's error listener. Each route's distance and points
 * are read from its first leg only.
 */
package br.com.cyderio.framework.route.routes.here;

import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.models.Rota;
import br.com.cyderio.framework.route.routes.IRoute;
import br.com.cyderio.framework.utils.enums.RouteEnum;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HereRoute implements IRoute {
    HereRouteService hereRouteService = new HereRouteService();

    @Override
    public void buscaRota(GeoPosicao origem, GeoPosicao destino, final Response.Listener<List<Rota>> onSuccess, Response.ErrorListener onError) {
        // The caller never sees the raw string: the reply is converted to Rota objects inside this
        // listener.
        hereRouteService.buscaRota(origem, destino, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccess.onResponse(montaRota(response));
            }
        }, onError);
    }

    @Override
    public List<Rota> montaRota(String json) {
        List<Rota> listRotas = new ArrayList<>();
        HereRouteModel hereRouteModel = new Gson().fromJson(json, HereRouteModel.class);
        // A reply with no routes yields an empty list.
        for (HereRouteModel.Route routeModel : hereRouteModel.getResponse().getRoute()) {
            Rota rota = new Rota();
            rota.setRouteEnum(RouteEnum.HERE);
            // The code reads only the first leg and expects at least one to be present.
            rota.setDistancia(routeModel.getLeg()[0].getLength());
            rota.setPosicoesDaRota(GetPosicoes(routeModel.getLeg()[0].getManeuver()));
            listRotas.add(rota);
        }
        return listRotas;
    }

    /**
     * Each maneuver gives one point, in the order the maneuvers come, so the path has as many
     * points as there are maneuvers.
     */
    private List<GeoPosicao> GetPosicoes(HereRouteModel.Maneuver[] maneuvers) {
        List<GeoPosicao> listPosicoes = new ArrayList<>();
        for (HereRouteModel.Maneuver maneuver : maneuvers)
            listPosicoes.add(new GeoPosicao(maneuver.getPosition().getLatitude(), maneuver.getPosition().getLongitude()));
        return listPosicoes;
    }


}
