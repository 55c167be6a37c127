/*
 * Builds a Google Directions query for a public-transit trip and hands the parsed answer to the
 * caller's listener. planejarViagem first resolves the origin. It uses the current position's
 * coordinates when the origin field is empty or holds the "current location" phrase and a position
 * exists; otherwise it uses the encoded address. It then encodes the destination through
 * normalizarEndereco, joins all query parameters onto the base URL and queues a GET on the shared
 * Volley queue. The base URL and the key are read from system properties, each with a default.
 */
package br.com.qualevex.amip002.servicos;

import android.net.Uri;

import br.com.qualevex.amip002.modelos.PlanejarViagemModel;
import br.com.qualevex.amip002.volley.CustomRequestGoogle;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.cyderio.framework.models.Endereco;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

public class PlanejarViagemServico {

    private static final String ROUTE_GOOGLE_ORIGIN = "&origin=";
    private static final String ROUTE_GOOGLE_DESTINATION = "&destination=";
    private static final String ROUTE_GOOGLE_UNITS_METRIC = "&units=metric";
    private static final String ROUTE_GOOGLE_DEPARTURE_TIME = "&departure_time=";
    private static final String ROUTE_GOOGLE_LANGUAGE = "&language=pt-br";
    private static final String ROUTE_GOOGLE_MODE = "&mode=transit";
    private static final String ROUTE_GOOGLE_ALTERNATIVES = "&alternatives=true";
    private static final String ROUTE_GOOGLE_KEY = "&key=";
    /**
     * This fragment starts with "?" and every other fragment starts with "&", so it must come
     * directly after the base URL.
     */
    private static final String ROUTE_GOOGLE_SENSOR_FALSE = "?sensor=false";
    private static final String URL_ROUTE_GOOGLE = System.getProperty("amip002.directions.url", "https://maps.googleapis.com/maps/api/directions/json");
    private static final String GOOGLE_KEY = System.getProperty("amip002.directions.key", "YOUR_GOOGLE_MAPS_API_KEY");

    public static void planejarViagem(String from, String to, Endereco posicaoAtual, String time, Response.Listener<PlanejarViagemModel> sucesso, Response.ErrorListener erro) {

        // from must not be null. When posicaoAtual is null, even the placeholder phrase is encoded
        // and sent as an address.
        if ((from.equals("Minha localização atual.") || from.equals("")) && posicaoAtual != null) {
            // Gives raw "lat,lng", for example "-16.68,-49.25", which is not passed through
            // normalizarEndereco.
            from = posicaoAtual.getGeoPosicao().getLatitude() + "," + posicaoAtual.getGeoPosicao().getLongitude();
        } else {
            from = normalizarEndereco(from);
        }

        to = normalizarEndereco(to);

        from = from.replace(" ", "%20");

        // time is added as given, with no encoding, so it must already be URL-safe.
        CustomRequestGoogle request = new CustomRequestGoogle(Request.Method.GET,
                URL_ROUTE_GOOGLE + ROUTE_GOOGLE_SENSOR_FALSE
                        + ROUTE_GOOGLE_ORIGIN + from
                        + ROUTE_GOOGLE_DESTINATION + to
                        + ROUTE_GOOGLE_UNITS_METRIC
                        + ROUTE_GOOGLE_DEPARTURE_TIME + time
                        + ROUTE_GOOGLE_LANGUAGE
                        + ROUTE_GOOGLE_MODE
                        + ROUTE_GOOGLE_ALTERNATIVES
                        + ROUTE_GOOGLE_KEY + GOOGLE_KEY,
                response -> sucesso.onResponse(new Gson().fromJson(response.toString(), PlanejarViagemModel.class)),
                erro
        );

        // The first timeout is 60 s, with up to 2 retries and a backoff multiplier of 2. Each
        // retry adds twice the current timeout, so the attempts wait 60 s, 180 s and 540 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 2, 2));
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * Adds " Goias" and percent-encodes the address (UTF-8), e.g. "Rua 10" becomes
     * "Rua%2010%20Goias" and "Rua 1 & 2" becomes "Rua%201%20%26%202%20Goias".
     */
    private static String normalizarEndereco(String endereco) {
        return Uri.encode(endereco + " Goias");
    }

}
