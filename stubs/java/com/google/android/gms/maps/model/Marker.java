// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps API of Google Play services (a
// host app that cannot be had here): a marker the GoogleMap stand-in keeps. Only what the project calls.
package com.google.android.gms.maps.model;

public final class Marker {

    private final Runnable onChange;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean draggable;
    private boolean removed;

    /** Made by GoogleMap.addMarker; onChange tells the map to redraw. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Moves the marker (the map does this while the user drags it). */
    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    public boolean isRemoved() {
        return removed;
    }
}
