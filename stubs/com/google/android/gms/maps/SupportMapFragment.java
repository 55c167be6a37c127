// Stand-in for the Google Maps SupportMapFragment: a plain androidx Fragment (usable in a layout through
// <fragment android:name=...>) whose empty view stands for the map; getMapAsync hands its GoogleMap on
// once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map = new GoogleMap(view);
        handOn();
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        handOn();
    }

    private void handOn() {
        if (map == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        GoogleMap ready = map;
        for (OnMapReadyCallback callback : callbacks) {
            handler.post(() -> callback.onMapReady(ready));
        }
        callbacks.clear();
    }
}
