/*
 * Google implementation of IRoute. buscaRota goes through GoogleRouteService, and montaRota parses
 * the JSON with Gson into one Rota per route, taking the distance from the first leg and the
 * positions from the decoded overview polyline.
 */
package br.com.cyderio.framework.route.routes.google;

import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.models.Rota;
import br.com.cyderio.framework.route.routes.IRoute;
import br.com.cyderio.framework.utils.enums.RouteEnum;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GoogleRoute implements IRoute {

    GoogleRouteService googleRouteService;
    public GoogleRoute() {
        googleRouteService = new GoogleRouteService();
    }

    @Override
    public List<Rota> montaRota(String response) {
        List<Rota> rotas = new ArrayList<>();
        GoogleRouteModel modelo = new Gson().fromJson(response, GoogleRouteModel.class);
        for(GoogleRouteModel.Route r : modelo.getRoutes()){
            Rota rota = new Rota();
            rota.setRouteEnum(RouteEnum.GOOGLE);
            // Later legs are not summed, so a multi-leg route reports only its first leg's
            // distance.
            rota.setDistancia(r.getLegs().get(0).getDistance().getValue());
            rota.setPosicoesDaRota(decodePolylinePoints(r.getOverview_polyline().getPoints()));
            rotas.add(rota);
        }

        return rotas;
    }

    /**
     * Method to decode polyline points
     */
    private List<GeoPosicao> decodePolylinePoints(String encodedPoints) {
        List<GeoPosicao> posicoes = new ArrayList<>();
        int index = 0;
        int len = encodedPoints.length();
        int lat = 0;
        int lng = 0;

        // Each point is two variable-length numbers, the latitude delta and then the longitude
        // delta; lat and lng add up the deltas across points.
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;

            do {
                // Each character minus 63 carries 5 data bits plus 0x20 as a continuation flag,
                // with the least significant chunk first.
                b = encodedPoints.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // A set low bit means negative: 'A' gives b=2, result 2 and delta 1, while '@' gives
            // b=1, result 1 and delta ~0 = -1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;

            do {
                b = encodedPoints.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // The totals are in units of 1e-5 degree, so 1 becomes 0.00001.
            posicoes.add(new GeoPosicao(lat / 1E5, lng / 1E5));
        }

        return posicoes;
    }

    @Override
    public void buscaRota(GeoPosicao origem, GeoPosicao destino, final Response.Listener<List<Rota>> onSuccess, Response.ErrorListener onFail) {
        googleRouteService.buscaRota(origem, destino, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccess.onResponse(montaRota(response));
            }
        }, onFail);
    }

}
