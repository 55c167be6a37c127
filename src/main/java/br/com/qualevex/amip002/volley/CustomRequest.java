package br.com.qualevex.amip002.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends the pairs as a form-encoded body and reads the answer as a JSON object. An answer that is
 * not a JSON object arrives at the error listener as a VolleyException with the response.
 */
public class CustomRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;

    public CustomRequest(int method, String url, List<NameValuePair> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = parametros(params);
    }

    /**
     * The pairs in their order. A null list gives no parameters; a null value is sent as "".
     */
    static Map<String, String> parametros(List<NameValuePair> pares) {
        Map<String, String> params = new LinkedHashMap<>();
        if (pares != null) {
            for (NameValuePair par : pares) {
                params.put(par.getName(), par.getValue() == null ? "" : par.getValue());
            }
        }
        return params;
    }

    /**
     * A video or search request waits up to 60 s, with one retry, like the other services set
     * for themselves; otherwise Volley's default applies.
     */
    public void setVideoRequest(boolean videoRequest) {
        setRetryPolicy(videoRequest ? new DefaultRetryPolicy(60000, 1, 1f) : new DefaultRetryPolicy());
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new VolleyException(response));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
