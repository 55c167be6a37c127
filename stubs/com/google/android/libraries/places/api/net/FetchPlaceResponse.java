// Stand-in for the Google Places FetchPlaceResponse; no fetch succeeds here, so none is made.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public abstract class FetchPlaceResponse {

    public abstract Place getPlace();
}
