/*
 * Defines the contract each address service implements. GeoCode calls buscaPorGeoPoint on it and
 * expects a list of Endereco back through the listener.
 */
package br.com.cyderio.framework.geocode.geoCodes;

import br.com.cyderio.framework.models.Endereco;

import com.android.volley.Response;

import java.util.List;

public interface IGeoCode {

    /**
     * Results go to onSuccess asynchronously; onFail is used for request errors.
     */
    void buscaPorGeoPoint(double latitude, double longitude, Response.Listener<List<Endereco>> onSuccess, Response.ErrorListener onFail);

    void buscaPorString(double latitude, double longitude, String endereco, Response.Listener<List<Endereco>> onSuccess, Response.ErrorListener onFail);

    /**
     * Converte o corpo da resposta; GeoCode trata uma lista vazia como falha.
     */
    List<Endereco> montaGeoCode(String response);

    List<Endereco> getListaEnderecos();
}
