// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps API of Google Play services (a
// host app that cannot be had here; the map renderer is not rebuilt). The map keeps its markers,
// polygons, polylines, tile overlays, camera, map type and listeners, draws the shapes on a plain view
// (MapSurface) and calls the listeners it is given: a tap on a marker opens its info window, a tap on
// the info window reaches OnInfoWindowClickListener, a tap elsewhere OnMapClickListener, a long press
// drags a draggable marker, a drag pans the camera, and every camera move reaches
// OnCameraChangeListener. Only what the project calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable onChange = new Runnable() {
        @Override
        public void run() {
            changed();
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private MapSurface surface;
    private Marker infoWindowMarker;

    GoogleMap(Context context) {
        this.context = context;
    }

    void attach(MapSurface surface) {
        this.surface = surface;
    }

    Context getContext() {
        return context;
    }

    // ---- shapes

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, onChange);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, onChange);
        polygons.add(polygon);
        changed();
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        changed();
        return overlay;
    }

    /** Removes every marker, polygon, polyline and tile overlay. */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
        for (Polygon polygon : new ArrayList<Polygon>(polygons)) {
            polygon.remove();
        }
        polylines.clear();
        tileOverlays.clear();
        changed();
    }

    List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(polygons);
    }

    List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    List<TileOverlay> getTileOverlays() {
        return new ArrayList<TileOverlay>(tileOverlays);
    }

    private void changed() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            if (marker.isRemoved()) {
                markers.remove(marker);
            }
        }
        for (Polygon polygon : new ArrayList<Polygon>(polygons)) {
            if (polygon.isRemoved()) {
                polygons.remove(polygon);
            }
        }
        if (infoWindowMarker != null && infoWindowMarker.isRemoved()) {
            hideInfoWindow();
        }
        if (surface != null) {
            surface.refresh();
        }
    }

    // ---- camera

    public void moveCamera(CameraUpdate update) {
        int[] size = size();
        setCamera(update.apply(camera, size[0], size[1], density()));
    }

    /** The camera moves at once (the plain map does not animate). */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int[] size = size();
        return new Projection(camera, size[0], size[1], density());
    }

    void setCamera(final CameraPosition position) {
        camera = position;
        changed();
        // As on a device, the listener hears of the move after it is made.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null && camera == position) {
                    onCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    /** The map view's size in px; before it is laid out, the screen's. */
    private int[] size() {
        if (surface != null && surface.getWidth() > 0 && surface.getHeight() > 0) {
            return new int[] {surface.getWidth(), surface.getHeight()};
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }

    float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    // ---- settings and listeners

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    // ---- what the user does on the map view

    /** A tap at (x, y) px of the map view. */
    void tap(int x, int y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            showInfoWindow(marker);
        } else {
            hideInfoWindow();
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
            }
        }
    }

    /** The topmost marker within 24 dp of (x, y) px, or null. */
    Marker markerAt(int x, int y) {
        Projection projection = getProjection();
        double reach = 24 * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= reach) {
                return marker;
            }
        }
        return null;
    }

    /** Opens the info window of the marker: the adapter's view, or else its title and snippet. */
    void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null && surface != null) {
            android.widget.TextView title = new android.widget.TextView(surface.getContext());
            title.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            title.setBackgroundColor(0xffffffff);
            title.setTextColor(0xff000000);
            window = title;
        }
        infoWindowMarker = window == null ? null : marker;
        if (surface != null) {
            surface.showInfoWindow(window, marker);
        }
    }

    void hideInfoWindow() {
        infoWindowMarker = null;
        if (surface != null) {
            surface.showInfoWindow(null, null);
        }
    }

    void infoWindowClicked() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    void dragStart(Marker marker) {
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
    }

    void drag(Marker marker, int x, int y) {
        marker.setPosition(getProjection().fromScreenLocation(new Point(x, y)));
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
        }
    }

    void dragEnd(Marker marker) {
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    /** Pans the camera so the point under the finger follows it by (dx, dy) px. */
    void pan(float dx, float dy) {
        int[] size = size();
        LatLng target = getProjection().fromScreenLocation(new Point(Math.round(size[0] / 2f - dx), Math.round(size[1] / 2f - dy)));
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }
}
