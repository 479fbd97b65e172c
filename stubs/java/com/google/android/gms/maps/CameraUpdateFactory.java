// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of the Google Maps API of Google Play
// services (a host app that cannot be had here). Only what the project calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, clampZoom(zoom), 0f, 0f);
            }
        };
    }

    /** Centres the box and zooms in as far as the whole box fits in the map, less padding px each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                double west = Projection.x(bounds.southwest);
                double east = Projection.x(bounds.northeast);
                if (east < west) {
                    east += 1.0;
                }
                double north = Projection.y(bounds.northeast);
                double south = Projection.y(bounds.southwest);
                double centerX = (west + east) / 2.0;
                LatLng center = Projection.latLng(centerX > 1.0 ? centerX - 1.0 : centerX, (north + south) / 2.0);
                double fitWidth = Math.max(1, width - 2 * padding);
                double fitHeight = Math.max(1, height - 2 * padding);
                double base = Projection.worldSize(0f, density);
                double zoomX = east > west ? log2(fitWidth / ((east - west) * base)) : MAX_ZOOM;
                double zoomY = south > north ? log2(fitHeight / ((south - north) * base)) : MAX_ZOOM;
                return new CameraPosition(center, clampZoom((float) Math.min(zoomX, zoomY)), 0f, 0f);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
