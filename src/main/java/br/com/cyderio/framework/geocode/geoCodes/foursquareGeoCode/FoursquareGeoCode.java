/*
 * Turns Foursquare venue-search replies into lists of Endereco. Each search method hands
 * FoursquareGeoCodeService a String listener. When the reply arrives, montaGeoCode parses it with
 * Gson and builds one Endereco per venue, and the resulting list goes to the caller's listener.
 * Request errors go straight to the caller's error listener and never reach the parser. The parsed
 * list is kept in enderecoList, so getListaEnderecos returns whatever the latest parse built,
 * whichever search produced it.
 */
package br.com.cyderio.framework.geocode.geoCodes.foursquareGeoCode;

import br.com.cyderio.framework.geocode.geoCodes.IGeoCode;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.enums.GeoCodeEnum;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe para verificar endereços no Foursquare
 */

public class FoursquareGeoCode implements IGeoCode {
    /**
     * Replaced rather than cleared at the start of each montaGeoCode, so a list a caller received
     * earlier keeps its entries while getListaEnderecos moves on to the new one.
     */
    List<Endereco> enderecoList = new ArrayList<>();
    FoursquareGeoCodeService foursquareGeoCodeService = new FoursquareGeoCodeService();

    @Override
    public void buscaPorGeoPoint(double latitude, double longitude, final Response.Listener<List<Endereco>> responseReqSuccesPorLatLon, Response.ErrorListener errorListener) {
        // The inner listener converts the raw JSON String into a List<Endereco> before calling the
        // caller, and the errorListener is passed through unchanged, so a failed request skips
        // parsing entirely.
        foursquareGeoCodeService.buscaPorGeoPoint(latitude, longitude, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseReqSuccesPorLatLon.onResponse(montaGeoCode(response));
            }
        }, errorListener);
    }

    @Override
    public void buscaPorString(double latitude, double longitude, String endereco, final Response.Listener<List<Endereco>> responseReqSuccesPorEndereco, Response.ErrorListener errorListener) {
        foursquareGeoCodeService.buscaPorString(latitude, longitude, endereco, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseReqSuccesPorEndereco.onResponse(montaGeoCode(response));
            }
        }, errorListener);
    }

    @Override
    public List<Endereco> montaGeoCode(String response) {
        // Any exception while parsing is printed and swallowed. The method then returns the venues
        // built before the failure, or an empty list if the reply could not be read at all.
        try {
            // clear
            enderecoList = new ArrayList<>();

            // lê json
            FoursquareGeoCodeModel geoCodeModel = new Gson().fromJson(response, FoursquareGeoCodeModel.class);
            for (FoursquareGeoCodeModel.Venue result : geoCodeModel.getResponse().getVenues()) {
                Endereco endereco = new Endereco();
                endereco.setGeoCodeEnum(GeoCodeEnum.FOURSQUARE);
                endereco.setNome(result.getName());
                endereco.setRua(result.getLocation().getAddress());
                endereco.setCidade(result.getLocation().getCity());
                endereco.setEstado(result.getLocation().getState());
                endereco.setPais(result.getLocation().getCountry());

                endereco.setNome(result.getName());
                endereco.setComplemento(result.getName());

                // Each formatted line is followed by " - " and the venue name comes last. For
                // example, lines "Rua A, 10" and "São Paulo" with name "Café" give "Rua A, 10 -
                // São Paulo - Café".
                String formattedAddress = "";
                for (String formatado : result.getLocation().getFormattedAddress()) {
                    formattedAddress += formatado + " - ";
                }

                endereco.setEnderecoCompleto(formattedAddress + endereco.getNome());
                endereco.setGeoPosicao(new GeoPosicao(result.getLocation().getLat(), result.getLocation().getLng()));

                enderecoList.add(endereco);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enderecoList;
    }

    @Override
    public List<Endereco> getListaEnderecos() {
        return enderecoList;
    }
}
