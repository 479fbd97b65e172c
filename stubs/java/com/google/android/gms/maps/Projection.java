// Stand-in for com.google.android.gms.maps.Projection of the Google Maps API of Google Play services (a
// host app that cannot be had here). It answers from the camera and the size of the map view with the
// Web Mercator projection (256 dp wide world at zoom 0), as the map draws.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final int width;
    private final int height;
    private final double worldSize;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.worldSize = worldSize(camera.zoom, density);
        this.centerX = x(camera.target) * worldSize;
        this.centerY = y(camera.target) * worldSize;
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world's width, from the west edge. */
    static double x(LatLng point) {
        return (point.longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height (Mercator), from the north edge. */
    static double y(LatLng point) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, point.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double lng = x * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lng);
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = centerX + (point.x - width / 2.0);
        double wy = centerY + (point.y - height / 2.0);
        return latLng(wx / worldSize, Math.max(0, Math.min(1, wy / worldSize)));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location) * worldSize - centerX;
        // The world repeats east and west: take the copy nearest the centre.
        dx -= Math.round(dx / worldSize) * worldSize;
        double dy = y(location) * worldSize - centerY;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, farLeft.longitude),
                new LatLng(farRight.latitude, nearRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
