// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps API of Google Play services (a
// host app that cannot be had here): a camera move, worked out against the map's size when applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
