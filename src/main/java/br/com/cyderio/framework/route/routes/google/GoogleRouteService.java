/*
 * Builds a Google Directions URL for two points, in metric units and Brazilian Portuguese, and
 * hands it with the listeners to VolleyHelper.
 */
package br.com.cyderio.framework.route.routes.google;

import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.route.routes.IRouteService;
import br.com.cyderio.framework.utils.volley.VolleyHelper;

import com.android.volley.Response;

public class GoogleRouteService implements IRouteService {

    /**
     * The base host can be replaced through the framework.url.google system property, which is
     * read when the instance is created.
     */
    public final String URL_ROUTE_GOOGLE = System.getProperty("framework.url.google", "https://maps.googleapis.com") + "/maps/api/directions/json";
    public final String ROUTE_GOOGLE_SENSOR_FALSE = "?sensor=false";
    public final String ROUTE_GOOGLE_ORIGIN = "&origin=";
    public final String ROUTE_GOOGLE_DESTINATION = "&destination=";
    public final String ROUTE_GOOGLE_UNITS_METRIC = "&units=metric";
    public final String ROUTE_GOOGLE_LANGUAGE = "&language=pt-br";

    @Override
    public void buscaRota(GeoPosicao origem, GeoPosicao destino, Response.Listener onSuccess, Response.ErrorListener onFail) {
        StringBuilder u = new StringBuilder();
        u.append(URL_ROUTE_GOOGLE);
        // This fragment opens the query with '?', so it must come before the '&' parameters.
        u.append(ROUTE_GOOGLE_SENSOR_FALSE);

        u.append(ROUTE_GOOGLE_ORIGIN);
        // Coordinates are joined as latitude,longitude, for example &origin=-23.5,-46.6.
        u.append(origem.getLatitude() + "," + origem.getLongitude());

        u.append(ROUTE_GOOGLE_DESTINATION);
        u.append(destino.getLatitude() + "," + destino.getLongitude());

        u.append(ROUTE_GOOGLE_UNITS_METRIC);
        u.append(ROUTE_GOOGLE_LANGUAGE);

        VolleyHelper.callVoley(onSuccess, onFail, u.toString());
    }

}
