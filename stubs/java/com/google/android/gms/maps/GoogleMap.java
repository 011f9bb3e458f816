// Stand-in for GoogleMap of Google Maps (com.google.android.gms.maps), whose renderer needs Google
// Play services on a device. Keeps the map type, the markers added and the camera target and
// zoom, and tells its MapFragment to show them again after each change. getMarkers,
// getCameraTarget and getCameraZoom are stand-in-only accessors.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_TERRAIN = 3;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Runnable onChange;
    private int mapType = 1;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = new Marker(markerOptions.getPosition(), markers, onChange);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    /**
     * Moves the camera at once; there is no animation.
     */
    public void animateCamera(CameraUpdate cameraUpdate) {
        cameraTarget = cameraUpdate.target;
        cameraZoom = cameraUpdate.zoom;
        onChange.run();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }
}
