/*
 * Builds HERE geocoder URLs, reverse for a point and forward for free text, and sends them through
 * VolleyHelper with the caller's listeners. Both base hosts come from system properties with
 * built-in defaults. The properties are read when an instance is created, so a value set after the
 * owning HereGeoCode was built has no effect on it.
 */
package br.com.cyderio.framework.geocode.geoCodes.hereGeoCode;

import br.com.cyderio.framework.geocode.geoCodes.IGeoCodeService;
import br.com.cyderio.framework.utils.Utils;
import br.com.cyderio.framework.utils.volley.VolleyHelper;

import com.android.volley.Response;

/**
 * Serviço de buscas de endereço no Here Maps
 */

public class HereGeoCodeService implements IGeoCodeService {

    /**
     * Fragments are joined in a fixed order. app_id follows "json?" directly with no "&", and
     * every later fragment brings its own "&".
     */
    public final String  here_maps_App_Id = "app_id=YOUR_HERE_APP_ID",
            here_maps_App_Code = "&app_code=YOUR_HERE_APP_CODE",
            here_maps_address= System.getProperty("framework.url.here.geocoder", "https://geocoder.cit.api.here.com") + "/6.2/geocode.json?",
            here_maps_address_parametro = "&gen=5&searchtext=",
            here_maps_reverse = System.getProperty("framework.url.here.reverse", "https://reverse.geocoder.cit.api.here.com") + "/6.2/reversegeocode.json?",
            here_maps_reverse_parametro = "&gen=5&prox=",
            here_maps_reverse_tipo = "&mode=retrieveAddresses";

    @Override
    public void buscaPorGeoPoint(double latitude, double longitude,Response.Listener responseReqSucces, Response.ErrorListener errorListener) {
        // For example, latitude -23.5 and longitude -46.6 give
        // ...reversegeocode.json?app_id=…&app_code=…&gen=5&prox=-23.5,-46.6&mode=retrieveAddresses.
        VolleyHelper.callVoley(responseReqSucces, errorListener,
                here_maps_reverse +
                        here_maps_App_Id + here_maps_App_Code +
                        here_maps_reverse_parametro + latitude + "," + longitude +
                        here_maps_reverse_tipo);
    }

    @Override
    public void buscaPorString(double latitude, double longitude, String endereco, Response.Listener responseReqSucces, Response.ErrorListener errorListener) {
        // Only the free text is URL-encoded and it is appended last. The latitude and longitude
        // are not part of this request.
        VolleyHelper.callVoley(responseReqSucces, errorListener,
                here_maps_address +
                        here_maps_App_Id + here_maps_App_Code +
                        here_maps_address_parametro +
                        Utils.getStringEnconded(endereco));
    }
}
