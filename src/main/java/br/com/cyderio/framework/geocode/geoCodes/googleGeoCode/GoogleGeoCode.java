/*
 * Turns Google Geocoding replies into lists of Endereco. Both search methods delegate the HTTP
 * request to GoogleGeoCodeService and wrap the caller's listener, so the raw JSON passes through
 * montaGeoCode before the caller sees it. Errors from the request go directly to the caller's
 * error listener. montaGeoCode maps each result's typed address components onto Endereco fields,
 * using a fixed order of type checks. The list it builds is also kept in enderecoList for
 * getListaEnderecos.
 */
package br.com.cyderio.framework.geocode.geoCodes.googleGeoCode;

import br.com.cyderio.framework.geocode.geoCodes.IGeoCode;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.enums.GeoCodeEnum;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe para verificar endereços no GoogleMaps
 */

public class GoogleGeoCode implements IGeoCode {
    /**
     * Result list shared by both searches. montaGeoCode starts a new list, fills and returns it, and
     * getListaEnderecos exposes the same list.
     */
    List<Endereco> enderecoList = new ArrayList<>();

    GoogleGeoCodeService googleGeoCodeService = new GoogleGeoCodeService();

    @Override
    public void buscaPorGeoPoint(double latitude, double longitude,final Response.Listener<List<Endereco>> responseReqSuccesPorLatLon, Response.ErrorListener errorListener) {
        // Adapter from the service's String reply to the List<Endereco> the caller expects.
        // buscaPorString below does the same.
        googleGeoCodeService.buscaPorGeoPoint(latitude, longitude, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseReqSuccesPorLatLon.onResponse(montaGeoCode(response));
            }
        }, errorListener);
    }

    @Override
    public void buscaPorString(double latitude, double longitude, String endereco, final Response.Listener<List<Endereco>> responseReqSuccesPorEndereco, Response.ErrorListener errorListener) {
        googleGeoCodeService.buscaPorString(latitude, longitude, endereco, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseReqSuccesPorEndereco.onResponse(montaGeoCode(response));
            }
        }, errorListener);
    }

    @Override
    public List<Endereco> montaGeoCode(String response) {
        try {
            // A new list for every parse, so a list a caller got from an earlier reply is not
            // modified.
            enderecoList = new ArrayList<>();
            GoogleGeoCodeModel geoCodeModel = new Gson().fromJson(response, GoogleGeoCodeModel.class);
            for (GoogleGeoCodeModel.Result result : geoCodeModel.getResults()) {
                Endereco endereco = new Endereco();
                endereco.setGeoCodeEnum(GeoCodeEnum.GOOGLE);
                // Checks run in a fixed order and each match ends with continue, so a component
                // with several types is used only for the first type checked here. For example, a
                // component typed both sublocality and locality becomes the Bairro, not the
                // Cidade. A later component of the same type overwrites an earlier one.
                for (GoogleGeoCodeModel.AddressComponent component : result.getAddress_components()) {
                    if (component.types.contains("establishment")) {
                        endereco.setNome(component.long_name);
                        continue;
                    }

                    if (component.types.contains("route")) {
                        endereco.setRua(component.long_name);
                        continue;
                    }

                    if (component.types.contains("street_number")) {
                        endereco.setNumero(component.long_name);
                        continue;
                    }

                    if (component.types.contains("sublocality") || component.types.contains("neighborhood")) {
                        endereco.setBairro(component.long_name);
                        continue;
                    }

                    if (component.types.contains("locality")) {
                        endereco.setCidade(component.long_name);
                        continue;
                    }

                    // The administrative_area_level_2 component is only a fallback while no city
                    // has been set yet. The locality check has no such guard. If level 2 comes
                    // first it sets the city, and a later locality then overwrites it. If locality
                    // comes first, level 2 is skipped.
                    if (component.types.contains("administrative_area_level_2") &&
                            (endereco.getCidade() == null ||
                                endereco.getCidade().equals(""))) {
                        // não veio a locality, então usa a 2, que costuma ter o short como cidade
                        endereco.setCidade(component.short_name);
                        continue;
                    }

                    if (component.types.contains("administrative_area_level_1")) {
                        // The state uses the short name, while the country, the locality city, the
                        // street, the number and the name use the long name.
                        endereco.setEstado(component.short_name);
                        continue;
                    }

                    if (component.types.contains("country")) {
                        endereco.setPais(component.long_name);
                        continue;
                    }
                }
                // The full address is the service's own formatted string, not assembled from the
                // parts above.
                endereco.setEnderecoCompleto(result.getFormatted_address());
                endereco.setGeoPosicao(new GeoPosicao(result.geometry.location.lat, result.geometry.location.lng));

                enderecoList.add(endereco);
            }

        } catch (Exception e) {
            // Any exception, from one bad result onward, ends the loop. Results added before it
            // stay in the returned list.
            e.printStackTrace();
        }
        return enderecoList;
    }

    @Override
    public List<Endereco> getListaEnderecos() {
        return enderecoList;
    }
}
