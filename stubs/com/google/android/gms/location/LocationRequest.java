// Stand-in for Play services' LocationRequest: how often positions are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        // LocationManager takes only one interval, the one of setInterval.
        return this;
    }

    public LocationRequest setPriority(int priority) {
        // The fused-location stand-in asks every enabled provider, whatever the priority.
        return this;
    }
}
