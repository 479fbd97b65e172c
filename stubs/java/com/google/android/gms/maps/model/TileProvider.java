// Stand-in for com.google.android.gms.maps.model.TileProvider of the Google Maps API of Google Play
// services (a host app that cannot be had here). android-maps-utils' HeatmapTileProvider implements it.
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
