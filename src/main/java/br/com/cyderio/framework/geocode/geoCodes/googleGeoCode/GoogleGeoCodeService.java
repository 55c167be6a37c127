/*
 * Builds Google Geocoding API URLs for a point or for an address and sends them through
 * VolleyHelper with the caller's listeners. Fixed parameter fragments are concatenated in order
 * after a base read from the framework.url.google system property. Only the point search adds an
 * API key, taken from the application's manifest meta-data.
 */
package br.com.cyderio.framework.geocode.geoCodes.googleGeoCode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import br.com.cyderio.framework.geocode.geoCodes.IGeoCodeService;
import br.com.cyderio.framework.utils.Constants;
import br.com.cyderio.framework.utils.Utils;
import br.com.cyderio.framework.utils.volley.VolleyHelper;

import com.android.volley.Response;

/**
 * Serviço de buscas de endereço no Google Maps
 */

public class GoogleGeoCodeService implements IGeoCodeService {

    /**
     * Every fragment except the base and the two search fragments starts with its own "&". The
     * first parameter after "json?" must therefore be address= or latlng=.
     */
    private final String maps_geocode_url = System.getProperty("framework.url.google", "https://maps.googleapis.com") + "/maps/api/geocode/json?",
            maps_geocode_address = "address=",
            maps_geocode_region = "&region=br",
            maps_geocode_language = "&language=pt-BR",
            maps_geocode_sensor = "&sensor=true",
            maps_geocode_latlng = "latlng=",
            google_key = "&key=";


    @Override
    public void buscaPorGeoPoint(double latitude, double longitude,Response.Listener responseReqSucces, Response.ErrorListener errorListener) {


        // Starts empty, so a failed lookup still sends the request, with the URL ending in
        // "&key=".
        String key = "";
        try {
            Context context = Utils.getApplicationContext();
            // GET_META_DATA is needed for app.metaData to be filled. If the application declares
            // no meta-data, metaData is null, and the read below throws and is caught.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            key = app.metaData.getString(Constants.META_DATA_GOOGLE_API_KEY,"");
        } catch (Exception e) {
            e.printStackTrace();
        }

        VolleyHelper.callVoley(responseReqSucces, errorListener,
                maps_geocode_url +
                        maps_geocode_latlng +
                        latitude + "," + longitude +
                        maps_geocode_sensor +
                        maps_geocode_language +
                        google_key + key);
    }

    @Override
    public void buscaPorString(double latitude, double longitude, String endereco, Response.Listener responseReqSucces, Response.ErrorListener errorListener) {

        // This URL carries no key fragment and does not use the coordinates. It sends the encoded
        // address with the region, sensor and language fragments.
        VolleyHelper.callVoley(responseReqSucces, errorListener,
                maps_geocode_url +
                        maps_geocode_address +
                        Utils.getStringEnconded(endereco) +
                        maps_geocode_region +
                        maps_geocode_sensor +
                        maps_geocode_language);
    }
}
