// Stand-in for Play services' fused location: hands on to android.location.LocationManager, every enabled
// provider but the passive one (updates, and the newest last known position at once).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the real fused API, this has no removeLocationUpdates, so updates once requested cannot
 * be stopped through it.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener androidListener = listeners.get(listener);
        if (androidListener == null) {
            androidListener = listener::onLocationChanged;
            listeners.put(listener, androidListener);
        }
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                continue;
            }
            // Registering the same listener again replaces its earlier registration.
            manager.requestLocationUpdates(provider, request.interval, 0, androidListener, Looper.getMainLooper());
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            Location first = last;
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(first));
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
