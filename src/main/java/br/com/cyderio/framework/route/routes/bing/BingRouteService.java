/*
 * Builds a Bing Maps driving-route URL for two points and hands it, with the listeners, to
 * VolleyHelper.
 */
package br.com.cyderio.framework.route.routes.bing;

import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.route.routes.IRouteService;
import br.com.cyderio.framework.utils.volley.VolleyHelper;

import com.android.volley.Response;

public class BingRouteService implements IRouteService {

    @Override
    public void buscaRota(GeoPosicao origem, GeoPosicao destino, Response.Listener onSuccess,
            Response.ErrorListener onFail) {
        // The base host can be replaced through the framework.url.bing system property, which is
        // read on every call.
        final String URL_ROUTE_BING = System.getProperty("framework.url.bing", "https://dev.virtualearth.net") + "/REST/V1/Routes/Driving?o=json";
        final String ROUTE_BING_ORIGIN = "&wp.0=";
        final String ROUTE_BING_DESTINATION = "&wp.1=";
        final String ROUTE_BING_KEY = "&key=YOUR_BING_MAPS_KEY";
        // Points makes the response carry the path coordinates that BingRoute.montaRota reads, and
        // km sets the unit that montaRota scales to meters.
        final String ROUTE_BING_ROUTE_PATH_OUTPUT = "&routePathOutput=Points";
        final String ROUTE_BING_DISTANCE_UNIT = "&distanceUnit=km";

        StringBuilder u = new StringBuilder();
        u.append(URL_ROUTE_BING);

        u.append(ROUTE_BING_ORIGIN);
        // Waypoints are written as latitude,longitude: for example, -23.5 and -46.6 give
        // &wp.0=-23.5,-46.6.
        u.append(origem.getLatitude() + "," + origem.getLongitude());
        u.append(ROUTE_BING_DESTINATION);
        u.append(destino.getLatitude() + "," + destino.getLongitude());

        u.append(ROUTE_BING_KEY);
        u.append(ROUTE_BING_ROUTE_PATH_OUTPUT);
        u.append(ROUTE_BING_DISTANCE_UNIT);

        VolleyHelper.callVoley(onSuccess, onFail, u.toString());
    }
}
