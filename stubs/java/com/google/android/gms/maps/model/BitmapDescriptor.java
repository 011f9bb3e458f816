// Stand-in for BitmapDescriptor of Google Maps (com.google.android.gms.maps.model): the drawable
// resource a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
