// Stand-in for com.google.android.gms.maps.model.Polygon of the Google Maps API of Google Play services
// (a host app that cannot be had here): a polygon the GoogleMap stand-in keeps. Only what the project
// calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final Runnable onChange;
    private final List<LatLng> points;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;
    private boolean removed;

    /** Made by GoogleMap.addPolygon; onChange tells the map to redraw. */
    public Polygon(PolygonOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.points = new ArrayList<LatLng>(options.points);
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        onChange.run();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        onChange.run();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
        onChange.run();
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    public boolean isRemoved() {
        return removed;
    }
}
