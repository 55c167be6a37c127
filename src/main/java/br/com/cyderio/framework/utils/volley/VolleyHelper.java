/*
 * Keeps one process-wide Volley request queue and image loader in static fields. init must run
 * first; it also runs Utils.init. callVoley sends GET requests through CustomRequestGeoCodes under
 * a shared tag. Each call cancels earlier requests with that tag, so only the latest one stays in
 * flight.
 */
package br.com.cyderio.framework.utils.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import br.com.cyderio.framework.utils.Utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    private VolleyHelper() {
    }

    /**
     * Must run before any request, or getRequestQueue throws IllegalStateException. Only the first
     * call creates the queue, so later calls keep the requests already queued.
     */
    public static void init(Context context) {
        if (mRequestQueue == null) {
            Utils.init(context);
            // The queue is built on the application context, so it can outlive any single
            // activity.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue não inicializada!");
        }
    }

    /**
     * Images go through the same queue, with a small in-memory cache.
     */
    public static ImageLoader getImageLoader() {
        // Created on first use. getRequestQueue throws if init has not run yet.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // With the default sizeOf, each entry counts as 1, so the cache holds up to 20
                // bitmaps whatever their byte size.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public static void callVoley(Response.Listener onSuccess, Response.ErrorListener onError, String url) {
        // This cancels every pending geoCode request, including ones made by other callers. In
        // Volley, a cancelled request delivers to neither listener.
        getRequestQueue().cancelAll("geoCode");
        CustomRequestGeoCodes stringRequest = new CustomRequestGeoCodes(Request.Method.GET, url, onSuccess, onError);
        stringRequest.setTag("geoCode");
        // With Volley's defaults of 1 retry and a backoff multiplier of 1, this allows 2 retries
        // with a multiplier of 2. The timeouts then grow from 60000 ms to 180000 ms and then to
        // 540000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES * 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT * 2));
        getRequestQueue().add(stringRequest);
    }
}
