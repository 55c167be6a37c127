// Stand-in for the Google Maps BitmapDescriptor: the image of a marker, a drawable resource or a Bitmap.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final Object image;

    BitmapDescriptor(Object image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return String.valueOf(image);
    }
}
