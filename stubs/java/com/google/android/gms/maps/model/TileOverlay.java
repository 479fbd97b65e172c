// Stand-in for com.google.android.gms.maps.model.TileOverlay of the Google Maps API of Google Play
// services (a host app that cannot be had here): a tile layer the GoogleMap stand-in keeps. Its tiles are
// not drawn (the map is a plain view).
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final TileProvider tileProvider;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
