// Stand-in for OnMapReadyCallback of Google Maps (com.google.android.gms.maps), whose renderer
// needs Google Play services on a device.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
