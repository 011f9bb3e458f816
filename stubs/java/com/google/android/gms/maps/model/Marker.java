// Stand-in for Marker of Google Maps (com.google.android.gms.maps.model): a marker on a GoogleMap
// stand-in, which remove() takes off it again.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final List<Marker> mapMarkers;
    private final Runnable onMapChange;

    /**
     * Made by GoogleMap.addMarker: mapMarkers is the map's marker list and onMapChange redraws it.
     */
    public Marker(LatLng position, List<Marker> mapMarkers, Runnable onMapChange) {
        this.position = position;
        this.mapMarkers = mapMarkers;
        this.onMapChange = onMapChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        mapMarkers.remove(this);
        onMapChange.run();
    }
}
