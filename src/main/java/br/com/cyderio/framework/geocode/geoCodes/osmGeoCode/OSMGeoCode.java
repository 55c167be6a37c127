/*
 * Turns OpenStreetMap geocoding replies into Endereco objects. Both lookups give OSMGeoCodeService
 * a listener of their own. When the raw JSON string arrives, montaGeoCode parses it and the
 * resulting list goes to the caller's listener. Errors go straight to the caller's error listener
 * and never reach this class. The parsed list is kept in a field, so getListaEnderecos returns
 * whatever the latest parsed reply produced.
 */
package br.com.cyderio.framework.geocode.geoCodes.osmGeoCode;

import br.com.cyderio.framework.geocode.geoCodes.IGeoCode;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.enums.GeoCodeEnum;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OSMGeoCode implements IGeoCode {

    /**
     * Each parsed reply replaces what earlier replies left.
     * montaGeoCode and getListaEnderecos both return this same instance.
     */
    List<Endereco> enderecoList = new ArrayList<>();
    OSMGeoCodeService osmGeoCodeService = new OSMGeoCodeService();

    @Override
    public void buscaPorGeoPoint(final double latitude, final double longitude, final Response.Listener<List<Endereco>> responseReqSuccesPorLatLon, Response.ErrorListener errorListener) {
        osmGeoCodeService.buscaPorGeoPoint(latitude, longitude, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list handed over is the same object stored in enderecoList. A later reply
                // puts a new list in the field but leaves this one as it is.
                responseReqSuccesPorLatLon.onResponse(montaGeoCode(response));
            }
        }, errorListener);
    }

    @Override
    public void buscaPorString(double latitude, double longitude, String endereco, final Response.Listener<List<Endereco>> responseReqSuccesPorEndereco, Response.ErrorListener errorListener) {
        osmGeoCodeService.buscaPorString(latitude, longitude,endereco, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseReqSuccesPorEndereco.onResponse(montaGeoCode(response));
            }
        }, errorListener);
    }

    @Override
    public List<Endereco> montaGeoCode(String response) {

        // A reply that is a single JSON object is wrapped as a one-element array, so it parses the
        // same way as a reply that is already an array.
        if (response.startsWith("{")) {
            response = "[" + response + "]";
        }
        // Gson needs an object whose key matches the model's field, so for example [{"lat":"1"}]
        // becomes {"osmGeoCode":[{"lat":"1"}]}.
        response = "{\"osmGeoCode\":"+response+"}";

        enderecoList = new ArrayList<>();
        OSMGeoCodeModel modelo = new Gson().fromJson(response, OSMGeoCodeModel.class);
        for (OSMGeoCodeModel.OsmGeoCode osmGeoCodeModel : modelo.getOsmGeoCode()) {
            // An entry with no address block, or with no lat or lon, throws NullPointerException
            // inside this block and is skipped. The list can therefore hold fewer entries than the
            // reply.
            try {
                Endereco end = new Endereco();
                end.setGeoCodeEnum(GeoCodeEnum.OSM);
                end.setRua(osmGeoCodeModel.getAddress().getRoad());
                end.setEnderecoCompleto(osmGeoCodeModel.getDisplay_name());
                end.setBairro(osmGeoCodeModel.getAddress().getSuburb());
                end.setNumero(osmGeoCodeModel.getAddress().getHouse_number());
                end.setCidade(osmGeoCodeModel.getAddress().getCity());
                end.setEstado(osmGeoCodeModel.getAddress().getState());
                end.setPais(osmGeoCodeModel.getAddress().getCountry());
                // The double constructor of GeoPosicao rounds each parsed coordinate to six
                // decimals.
                end.setGeoPosicao(new GeoPosicao(Double.parseDouble(osmGeoCodeModel.getLat()), Double.parseDouble(osmGeoCodeModel.getLon())));

                enderecoList.add(end);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return enderecoList;
    }

    @Override
    public List<Endereco> getListaEnderecos() {
        return enderecoList;
    }
}
