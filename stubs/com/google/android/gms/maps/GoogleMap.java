// Stand-in for the Google Maps GoogleMap: nothing is drawn; the map keeps what the app puts on it (markers,
// lines, circles, camera, padding, settings, listeners) and moves its camera on Web Mercator. The camera
// idle listener runs after each camera change. getMarkers, getPolylines, getCircles, isMyLocationEnabled
// and the click methods let a run read the map back and touch it as a user would.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private boolean myLocationEnabled;
    private boolean idlePending;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Before the first layout the map is taken to fill the screen.
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        return new Projection(camera, width, height, padding, metrics.density);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(this);
        next = new CameraPosition.Builder().target(next.target)
                .zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom))).build();
        if (next.equals(camera)) {
            return;
        }
        camera = next;
        if (!idlePending) {
            idlePending = true;
            handler.post(() -> {
                idlePending = false;
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    /**
     * Jumps to the new camera at once, where Google Maps animates the move; the idle listener
     * still waits for the main looper.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * durationMs is ignored and nothing ever cancels the move, so onFinish always follows on the
     * main looper.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(callback::onFinish);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stores the flag, with no check for a location permission, while Google Maps throws
     * SecurityException when that permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // Nothing is drawn, so the map is loaded as soon as the main looper runs.
        if (callback != null) {
            handler.post(callback::onMapLoaded);
        }
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /**
     * As a tap on the marker: the listener runs; unless it consumes the click, the camera centres on the marker.
     */
    public void clickMarker(Marker marker) {
        // When no listener consumes the click, Google Maps also opens the marker's info window;
        // here only the camera moves.
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    public void clickMap(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    public void longClickMap(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * As a tap on the my-location button; the map knows no position of its own, so nothing else happens.
     */
    public void clickMyLocationButton() {
        if (onMyLocationButtonClickListener != null) {
            onMyLocationButtonClickListener.onMyLocationButtonClick();
        }
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {

        void onMapLongClick(LatLng point);
    }

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    public interface OnMyLocationButtonClickListener {

        boolean onMyLocationButtonClick();
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }

    public interface CancelableCallback {

        void onFinish();
    }
}
