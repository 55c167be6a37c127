/*
 * Turns a latitude and longitude into one address by chaining the address services through
 * callbacks. The public entry prepares Volley and checks the network once. The private overload
 * then runs one step per enum number: it asks getGeoCode for a new service, calls it
 * asynchronously, and on an empty list or an error calls itself with the next number. The first
 * non-empty answer ends the chain through onSuccess.
 */
package br.com.cyderio.framework.geocode;

import android.content.Context;

import br.com.cyderio.framework.exceptions.NoConnectivityException;
import br.com.cyderio.framework.geocode.geoCodes.IGeoCode;
import br.com.cyderio.framework.geocode.geoCodes.foursquareGeoCode.FoursquareGeoCode;
import br.com.cyderio.framework.geocode.geoCodes.googleGeoCode.GoogleGeoCode;
import br.com.cyderio.framework.geocode.geoCodes.hereGeoCode.HereGeoCode;
import br.com.cyderio.framework.geocode.geoCodes.osmGeoCode.OSMGeoCode;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.InternetControler;
import br.com.cyderio.framework.utils.enums.GeoCodeEnum;
import br.com.cyderio.framework.utils.volley.VolleyHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.List;

/**
 * Busca o endereço de uma posição tentando os serviços na ordem de GeoCodeEnum. Um serviço que
 * falha ou não traz endereço passa a vez ao próximo; ERRO encerra a lista.
 */
public class GeoCode {

    public static void buscaPorGeoPoint(Context ctx, double latitude, double longitude, Response.Listener<Endereco> onSuccess, Response.ErrorListener onFail) {
        VolleyHelper.init(ctx);
        // Offline, no service is tried, and onFail gets a NoConnectivityException instead of the
        // generic not-found error.
        if (!InternetControler.isNetworkConnected(ctx)) {
            onFail.onErrorResponse(new NoConnectivityException());
            return;
        }
        // The chain starts at the enum whose number is 0.
        buscaPorGeoPoint(GeoCodeEnum.from(0), latitude, longitude, onSuccess, onFail);
    }

    private static void buscaPorGeoPoint(final GeoCodeEnum geoCodeEnum, final double latitude, final double longitude, final Response.Listener<Endereco> onSuccess, final Response.ErrorListener onFail) {
        if (geoCodeEnum == GeoCodeEnum.ERRO) {
            onFail.onErrorResponse(new VolleyError("Endereço não encontrado"));
            return;
        }
        // BING e WAYOSM não têm serviço de endereços: passa para o próximo.
        IGeoCode geoCode = getGeoCode(geoCodeEnum);
        if (geoCode == null) {
            // A number with no service costs no request; for example, a null service at n goes
            // straight to n+1.
            buscaPorGeoPoint(GeoCodeEnum.from(geoCodeEnum.getInt() + 1), latitude, longitude, onSuccess, onFail);
            return;
        }

        geoCode.buscaPorGeoPoint(latitude, longitude, new Response.Listener<List<Endereco>>() {
            @Override
            public void onResponse(List<Endereco> enderecos) {
                // An empty list counts as a miss, the same as an error, so the next service gets
                // its turn.
                if (enderecos.isEmpty()) {
                    buscaPorGeoPoint(GeoCodeEnum.from(geoCodeEnum.getInt() + 1), latitude, longitude, onSuccess, onFail);
                    return;
                }
                // O mais próximo da posição pedida vem primeiro.
                GeoPosicao posicao = new GeoPosicao(latitude, longitude);
                for (Endereco endereco : enderecos) {
                    endereco.setDistancia(posicao);
                }
                // Sorts the service's own list in place, so each address needs its distance set
                // beforehand.
                Collections.sort(enderecos);
                // Only the nearest address is delivered; the rest of the sorted list is dropped.
                onSuccess.onResponse(enderecos.get(0));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The service's error is discarded. If every service fails, onFail only sees the
                // not-found error from the ERRO step.
                buscaPorGeoPoint(GeoCodeEnum.from(geoCodeEnum.getInt() + 1), latitude, longitude, onSuccess, onFail);
            }
        });
    }

    /**
     * Um serviço novo a cada busca. Enums sem serviço devolvem null.
     */
    static IGeoCode getGeoCode(GeoCodeEnum geoCodeEnum) {
        switch (geoCodeEnum) {
            case GOOGLE:
                return new GoogleGeoCode();
            case HERE:
                return new HereGeoCode();
            case OSM:
                return new OSMGeoCode();
            case FOURSQUARE:
                return new FoursquareGeoCode();
        }
        // Reached for every enum not listed in the switch.
        return null;
    }
}
