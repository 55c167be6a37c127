// Stand-in for the Google Maps CameraUpdate: works out the next camera position from the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.Function;

public final class CameraUpdate {

    private final Function<GoogleMap, CameraPosition> next;

    CameraUpdate(Function<GoogleMap, CameraPosition> next) {
        this.next = next;
    }

    CameraPosition apply(GoogleMap map) {
        return next.apply(map);
    }
}
