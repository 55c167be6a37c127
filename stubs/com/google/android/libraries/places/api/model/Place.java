// Stand-in for the Google Places Place; no fetch succeeds here, so none is made.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {

    public abstract LatLng getLatLng();

    public abstract String getAddress();

    public enum Field {
        ID,
        ADDRESS,
        LAT_LNG
    }
}
