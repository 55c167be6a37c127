/*
 * Builds Foursquare venue-search URLs from a point or from free text and sends them through
 * VolleyHelper, passing the caller's listeners along untouched. The base host comes from the
 * framework.url.foursquare system property with the public API host as default. The property is
 * read when an instance is created, so it must be set before the owning FoursquareGeoCode is
 * built.
 */
package br.com.cyderio.framework.geocode.geoCodes.foursquareGeoCode;

import br.com.cyderio.framework.geocode.geoCodes.IGeoCodeService;
import br.com.cyderio.framework.utils.Utils;
import br.com.cyderio.framework.utils.volley.VolleyHelper;

import com.android.volley.Response;

/**
 * Serviço de buscas de endereço no Foursquare
 */

public class FoursquareGeoCodeService implements IGeoCodeService {

    private final String _foursquareMainUrlString = System.getProperty("framework.url.foursquare", "https://api.foursquare.com") + "/v2/venues/search";


    @Override
    public void buscaPorGeoPoint(double latitude, double longitude,Response.Listener responseReqSucces, Response.ErrorListener errorListener) {

        // The doubles go through Java's default conversion, so -23.5 and -46.6 give
        // ll=-23.5,-46.6. A value smaller than 0.001 in size comes out in exponent form, such as
        // 1.0E-4.
        String query = "?ll=" + latitude + "," + longitude;
        String clientId = "&client_id=YOUR_FOURSQUARE_CLIENT_ID";
        String clientSecret = "&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET";

        VolleyHelper.callVoley(responseReqSucces, errorListener,
                (_foursquareMainUrlString + query + "&radius=50&limit=10&intent=browse" + clientId + clientSecret + "&v=20140805"));
    }

    @Override
    public void buscaPorString(double latitude, double longitude, String endereco, Response.Listener responseReqSucces, Response.ErrorListener errorListener) {

        // Only the free text is URL-encoded. The point is appended last as ll, after the fixed
        // parameters.
        String query = "?query=" + Utils.getStringEnconded(endereco),
                sensor = "&sensor=true",
                clientId = "&client_id=YOUR_FOURSQUARE_CLIENT_ID",
                clientSecret = "&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET",
                location = "&ll=" + latitude + "," + longitude;

        VolleyHelper.callVoley(responseReqSucces, errorListener,
                _foursquareMainUrlString + query + sensor + clientId + clientSecret + "&v=20140805" + location);
    }
}
