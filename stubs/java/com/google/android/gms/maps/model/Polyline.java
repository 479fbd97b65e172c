// Stand-in for com.google.android.gms.maps.model.Polyline of the Google Maps API of Google Play services
// (a host app that cannot be had here): a line the GoogleMap stand-in keeps.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
