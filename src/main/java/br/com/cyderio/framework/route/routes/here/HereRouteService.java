/*
 * Builds a HERE calculateroute request URL from the two waypoints and sends it through
 * VolleyHelper, passing both listeners through unchanged. The host can be overridden with the
 * system property framework.url.here.route.
 */
package br.com.cyderio.framework.route.routes.here;

import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.route.routes.IRouteService;
import br.com.cyderio.framework.utils.volley.VolleyHelper;

import com.android.volley.Response;

public class HereRouteService implements IRouteService {
    @Override
    public void buscaRota(GeoPosicao origem, GeoPosicao destino, Response.Listener onSuccess, Response.ErrorListener onError) {
        // The coordinates are joined using Java's default double formatting, so latitude -23.5 and
        // longitude -46.6 give "&waypoint0=geo!-23.5,-46.6".
        String point1 = "&waypoint0=geo!" + origem.getLatitude() + "," + origem.getLongitude();
        String point2 = "&waypoint1=geo!" + destino.getLatitude() + "," + destino.getLongitude();
        // The request asks for the fastest car route, with traffic ignored, metric units and
        // Brazilian Portuguese text.
        String url = System.getProperty("framework.url.here.route", "https://route.api.here.com") + "/routing/7.2/calculateroute.json?app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE" + point1 + point2 + "&mode=fastest;car;traffic:disabled&metricSystem=metric&language=pt-br";
        // callVoley first cancels any queued geoCode-tagged request, so a new route lookup
        // replaces an unfinished one.
        VolleyHelper.callVoley(onSuccess, onError, url);
    }
}
