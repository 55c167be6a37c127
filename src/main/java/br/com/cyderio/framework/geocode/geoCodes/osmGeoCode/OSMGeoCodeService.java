/*
 * Builds OpenStreetMap Nominatim URLs, one for reverse lookup by coordinates and one for free-text
 * search. Each URL is passed with the caller's success and error listeners to VolleyHelper, which
 * makes the request.
 */
package br.com.cyderio.framework.geocode.geoCodes.osmGeoCode;

import br.com.cyderio.framework.geocode.geoCodes.IGeoCodeService;
import br.com.cyderio.framework.utils.Utils;
import br.com.cyderio.framework.utils.volley.VolleyHelper;

import com.android.volley.Response;

public class OSMGeoCodeService implements IGeoCodeService {

    /**
     * The base host can be replaced with the system property framework.url.osm. It is read when
     * each instance's fields are initialised.
     */
    public final String osm_maps = System.getProperty("framework.url.osm", "http://nominatim.openstreetmap.org") + "/reverse?format=json";

    public final String osm_maps_lat = "&lat=";
    public final String osm_maps_lon = "&lon=";

    public final String osm_maps_address = System.getProperty("framework.url.osm", "http://nominatim.openstreetmap.org") + "/search?q=";
    public final String osm_maps_address_tipo = "&format=json&polygon=1&addressdetails=1";


    @Override
    public void buscaPorGeoPoint(double latitude, double longitude, Response.Listener responseReqSuccesPorLatLon, Response.ErrorListener errorListener) {
        // Coordinates are appended in Java's default double-to-string form, so -23.5 and -46.6
        // give ...&lat=-23.5&lon=-46.6.
        VolleyHelper.callVoley(responseReqSuccesPorLatLon, errorListener, osm_maps + osm_maps_lat + latitude + osm_maps_lon + longitude);
    }

    @Override
    public void buscaPorString(double latitude, double longitude, String endereco, Response.Listener responseReqSuccesPorEndereco, Response.ErrorListener errorListener) {

        // Only the address text goes into this URL, encoded by Utils.getStringEnconded, with the
        // format, polygon and address-detail parameters after it.
        VolleyHelper.callVoley(responseReqSuccesPorEndereco, errorListener, osm_maps_address + Utils.getStringEnconded(endereco)+ osm_maps_address_tipo);
    }
}
