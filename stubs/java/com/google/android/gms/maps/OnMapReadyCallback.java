// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps API of Google Play
// services (a host app that cannot be had here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
