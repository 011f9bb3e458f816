// Stand-in for MapFragment of Google Maps (com.google.android.gms.maps), whose renderer needs
// Google Play services on a device. Its view is a text that lists the camera target and zoom and
// the markers of its GoogleMap, and is rewritten whenever they change.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapFragment extends Fragment {

    private final GoogleMap googleMap = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            showMap();
        }
    });
    /** Callbacks asked for before the map view existed. */
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private TextView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new TextView(inflater.getContext());
        mapView.setTextSize(12);
        int padding = (int) (4 * inflater.getContext().getResources().getDisplayMetrics().density);
        mapView.setPadding(padding, padding, padding, padding);
        showMap();
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            postMapReady(callback);
        }
        pendingCallbacks.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    /**
     * Hands the map to callback on the main thread once this fragment's view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            postMapReady(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    private void showMap() {
        if (mapView == null) {
            return;
        }
        StringBuilder text = new StringBuilder(String.format(Locale.US, "Map centre %.4f, %.4f, zoom %.1f",
                googleMap.getCameraTarget().latitude, googleMap.getCameraTarget().longitude, googleMap.getCameraZoom()));
        for (Marker marker : googleMap.getMarkers()) {
            text.append(String.format(Locale.US, "\nMarker at %.4f, %.4f", marker.getPosition().latitude, marker.getPosition().longitude));
        }
        mapView.setText(text);
    }
}
