// Stand-in for the Google Maps Projection: screen pixels to points and back on Web Mercator (256 dp tiles),
// with the camera target at the centre of the map less its padding.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Has no getVisibleRegion, which the real Projection offers.
 */
public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final double tileSize;
    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final int width;
    private final int height;
    private final double centerX;
    private final double centerY;

    /**
     * Only the camera's target and zoom shape this projection; the real one also turns and tilts
     * with the camera's bearing and tilt.
     */
    Projection(CameraPosition camera, int viewWidth, int viewHeight, int[] padding, float density) {
        tileSize = 256 * density;
        worldSize = tileSize * Math.pow(2, camera.zoom);
        targetX = x(camera.target.longitude);
        targetY = y(camera.target.latitude);
        width = viewWidth - padding[0] - padding[2];
        height = viewHeight - padding[1] - padding[3];
        centerX = padding[0] + width / 2.0;
        centerY = padding[1] + height / 2.0;
    }

    public Point toScreenLocation(LatLng point) {
        double dx = x(point.longitude) - targetX;
        // The nearest copy of the world.
        dx -= Math.rint(dx);
        return new Point((int) Math.round(centerX + dx * worldSize),
                (int) Math.round(centerY + (y(point.latitude) - targetY) * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude(targetY + (point.y - centerY) / worldSize),
                (targetX + (point.x - centerX) / worldSize) * 360 - 180);
    }

    /**
     * The camera that shows the whole of bounds with padding pixels free on each side.
     */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        double freeWidth = width - 2.0 * padding;
        double freeHeight = height - 2.0 * padding;
        if (freeWidth <= 0 || freeHeight <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double scale = Math.min(freeWidth / ((east - west) * tileSize), freeHeight / ((south - north) * tileSize));
        LatLng center = new LatLng(latitude((north + south) / 2), (west + east) / 2 * 360 - 180);
        return new CameraPosition.Builder().target(center).zoom((float) (Math.log(scale) / Math.log(2))).build();
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
