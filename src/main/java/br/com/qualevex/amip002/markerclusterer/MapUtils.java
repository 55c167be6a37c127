/*
 * Map helpers that read the device's last known fix, widen a LatLngBounds by a pixel margin
 * through the map projection, and compute great-circle distance in kilometres. The first two need
 * a live Context or GoogleMap. The distance method is static and depends only on its arguments.
 */
package br.com.qualevex.amip002.markerclusterer;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtils {
    /**
     * Prefers the GPS fix and falls back to the network provider only when GPS is off or has no
     * cached fix; returns null when neither yields one.
     */
    public Location getLocation(Context context) {

        Location location = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Verifica se o GPS esta ativado
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){

            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // Sem posicao do GPS, tenta pegar a ultima posicao conhecida atraves da rede
        if (location == null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        return location;
    }

    public LatLngBounds getExtendedBounds(GoogleMap googleMap, int paddingInPixels,
                                          LatLngBounds bounds) {

        // Convert the bounds to SCREEN SPACE INFO:
        Projection projection = googleMap.getProjection();

        // Copy the bounds corners
        LatLng ne = new LatLng(bounds.northeast.latitude, bounds.northeast.longitude);
        LatLng sw = new LatLng(bounds.southwest.latitude, bounds.southwest.longitude);

        // Screen y grows downward, so moving the north-east corner right and up and the south-west
        // corner left and down pushes both outward; with padding 50, a north-east point at (300,
        // 100) becomes (350, 50).
        Point nePoint = projection.toScreenLocation(ne);
        nePoint.x += paddingInPixels;
        nePoint.y -= paddingInPixels;

        Point swPoint = projection.toScreenLocation(sw);
        swPoint.x -= paddingInPixels;
        swPoint.y += paddingInPixels;

        LatLng neExtended = projection.fromScreenLocation(nePoint);
        LatLng swExtended = projection.fromScreenLocation(swPoint);

        return new LatLngBounds(swExtended, neExtended);
    }

    // Distancia de 2 pontos geograficos.
    public static double distanceBetweenPoints(LatLng pointA,
                                               LatLng pointB) {
        // Earth's radius in kilometers
        double R = 6371;
        double lat1 = pointA.latitude;
        double lon1 = pointA.longitude;
        double lat2 = pointB.latitude;
        double lon2 = pointB.longitude;
        // Haversine formula with inputs converted from degrees to radians; two points one degree
        // of latitude apart give dLat ≈ 0.01745 and a distance of about 111.2 km.
        double dLat = (lat2 - lat1) * Math.PI / 180;
        double dLon = (lon2 - lon1) * Math.PI / 180;
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1 * Math.PI / 180)
                * Math.cos(lat2 * Math.PI / 180) * Math.sin(dLon / 2)
                * Math.sin(dLon / 2);
        // c is the central angle in radians, and scaling it by R gives kilometres.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;
        return d;
    }
}
