/*
 * Geocoding contract: one lookup by coordinates and one by address text with coordinates, each
 * answering through Volley success or error listeners.
 */
package br.com.cyderio.framework.geocode.geoCodes;

import com.android.volley.Response;

public interface IGeoCodeService {

    void buscaPorGeoPoint(double latitude, double longitude, Response.Listener onSuccess, Response.ErrorListener onFail);

    void buscaPorString(double latitude, double longitude, String endereco, Response.Listener onSuccess, Response.ErrorListener onFail);
}
