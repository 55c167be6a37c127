package br.com.qualevex.amip002.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

/**
 * Like CustomRequest, but the answer is handed on as a UTF-8 reader, for big answers that the
 * caller parses as a stream. A gzip body (such as the .json.gz stop file) is unpacked on the way.
 */
public class CustomRequestInputStream extends Request<InputStreamReader> {

    private final Response.Listener<InputStreamReader> listener;
    private final Map<String, String> params;

    public CustomRequestInputStream(int method, String url, Response.Listener<InputStreamReader> listener,
                                    Response.ErrorListener errorListener) {
        this(method, url, null, listener, errorListener);
    }

    public CustomRequestInputStream(int method, String url, List<NameValuePair> params,
                                    Response.Listener<InputStreamReader> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = CustomRequest.parametros(params);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /**
     * A body that starts with the gzip magic bytes 1F 8B is unpacked; any other is read as is.
     */
    @Override
    protected Response<InputStreamReader> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] data = response.data;
            InputStream corpo = new ByteArrayInputStream(data);
            if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
                corpo = new GZIPInputStream(corpo);
            }
            return Response.success(new InputStreamReader(corpo, StandardCharsets.UTF_8),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(InputStreamReader response) {
        listener.onResponse(response);
    }
}
