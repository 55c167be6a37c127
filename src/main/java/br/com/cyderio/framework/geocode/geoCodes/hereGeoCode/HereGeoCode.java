/*
 * Turns HERE geocoder replies into lists of Endereco. The search methods delegate the request to
 * HereGeoCodeService and wrap the caller's listener so the JSON goes through montaGeoCode first.
 * montaGeoCode parses the reply into HereGeoCodeModel and flattens every View's Result list into
 * one list of addresses. A result missing a needed part is skipped on its own, while a broken
 * reply as a whole ends parsing with what was built so far. The list is also kept for
 * getListaEnderecos.
 */
package br.com.cyderio.framework.geocode.geoCodes.hereGeoCode;

import br.com.cyderio.framework.geocode.geoCodes.IGeoCode;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.enums.GeoCodeEnum;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe para verificar endereços no here maps
 */

public class HereGeoCode implements IGeoCode {
    /**
     * Result list returned by montaGeoCode and getListaEnderecos. montaGeoCode starts a new one and
     * fills it.
     */
    List<Endereco> enderecoList = new ArrayList<>();

    HereGeoCodeService hereGeoCodeService = new HereGeoCodeService();

    @Override
    public void buscaPorGeoPoint(double latitude, double longitude, final Response.Listener<List<Endereco>> responseReqSuccesPorLatLon, Response.ErrorListener errorListener) {
        hereGeoCodeService.buscaPorGeoPoint(latitude, longitude, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseReqSuccesPorLatLon.onResponse(montaGeoCode(response));
            }
        }, errorListener);

    }

    @Override
    public void buscaPorString(double latitude, double longitude, String endereco, final Response.Listener<List<Endereco>> responseReqSuccesPorEndereco, Response.ErrorListener errorListener) {
        hereGeoCodeService.buscaPorString(latitude, longitude, endereco, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseReqSuccesPorEndereco.onResponse(montaGeoCode(response));
            }
        }, errorListener);
    }

    @Override
    public List<Endereco> montaGeoCode(String response) {
        try {
            // A fresh list on each parse, which getListaEnderecos then returns.
            enderecoList = new ArrayList<>();
            // lê json
            HereGeoCodeModel hereGeoCodeModel = new Gson().fromJson(response, HereGeoCodeModel.class);
            // All views are flattened in reply order. For example, two views with 2 and 1 complete
            // results give 3 entries.
            for (HereGeoCodeModel.View view : hereGeoCodeModel.getResponse().getView()) {
                for (HereGeoCodeModel.Result result : view.getResult()) {
                    // A per-result guard: a result whose Location, Address or DisplayPosition is
                    // null throws NullPointerException before the add, so only that entry is
                    // dropped and the loop continues. Null text fields such as a missing street do
                    // not throw here. They are passed on as they are.
                    try {
                        Endereco endereco = new Endereco();
                        endereco.setGeoCodeEnum(GeoCodeEnum.HERE);
                        endereco.setRua(result.getLocation().getAddress().getStreet());
                        endereco.setEnderecoCompleto(result.getLocation().getAddress().getLabel());
                        endereco.setCep(result.getLocation().getAddress().getPostalCode());
                        endereco.setCidade(result.getLocation().getAddress().getCity());
                        endereco.setEstado(result.getLocation().getAddress().getState());
                        endereco.setPais(result.getLocation().getAddress().getCountry());
                        endereco.setGeoPosicao(new GeoPosicao(result.getLocation().getDisplayPosition().getLatitude(), result.getLocation().getDisplayPosition().getLongitude()));
                        enderecoList.add(endereco);
                    }catch (NullPointerException ex){
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Reached when the reply cannot be parsed or has no Response or View. Any results
            // added before that are still returned.
            e.printStackTrace();
        }
        return enderecoList;
    }

    @Override
    public List<Endereco> getListaEnderecos() {
        return enderecoList;
    }
}
