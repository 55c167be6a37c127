package br.com.qualevex.amip002.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request to Google's web APIs with no body, whose answer is a JSON object.
 */
public class CustomRequestGoogle extends JsonObjectRequest {

    public CustomRequestGoogle(int method, String url, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
    }
}
