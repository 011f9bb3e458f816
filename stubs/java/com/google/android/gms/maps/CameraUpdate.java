// Stand-in for CameraUpdate of Google Maps (com.google.android.gms.maps): the camera target and
// zoom a GoogleMap moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
