/*
 * Tells whether the device has an active network before any request is sent.
 */
package br.com.cyderio.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetControler {

    public static boolean isNetworkConnected(final Context context) {

        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network at all, for example in airplane mode.
        final NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // A network that is still connecting counts as online.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }
}
