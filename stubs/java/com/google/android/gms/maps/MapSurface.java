// Part of the stand-in for the Google Maps API of Google Play services (a host app that cannot be had
// here): the plain view a SupportMapFragment shows. It draws the map's polygons, polylines and markers on
// a flat background (no tiles) and passes taps, long presses and drags to the GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class MapSurface extends FrameLayout {

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<BitmapDescriptor, Bitmap> icons = new WeakHashMap<BitmapDescriptor, Bitmap>();
    private final GestureDetector gestures;
    private View infoWindow;
    private Marker dragged;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setWillNotDraw(false);
        // Only taps, long presses and one-finger scrolls are handled, with no pinch or double-tap
        // zoom, which the Maps API gives by default.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                MapSurface.this.map.tap(Math.round(e.getX()), Math.round(e.getY()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (dragged == null) {
                    MapSurface.this.map.pan(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker marker = MapSurface.this.map.markerAt(Math.round(e.getX()), Math.round(e.getY()));
                if (marker != null && marker.isDraggable()) {
                    dragged = marker;
                    MapSurface.this.map.dragStart(marker);
                }
            }
        });
    }

    void refresh() {
        if (infoWindow != null && dragged == null) {
            placeInfoWindow();
        }
        invalidate();
    }

    void showInfoWindow(View window, Marker marker) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            if (window.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) window.getParent()).removeView(window);
            }
            window.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.infoWindowClicked();
                }
            });
            // The info window stays a live view whose own children can take clicks, while the Maps
            // API draws it as a picture and reports only a click on the whole window.
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            window.setTag(marker);
            placeInfoWindow();
        }
    }

    /** The info window sits above its marker. */
    private void placeInfoWindow() {
        Marker marker = (Marker) infoWindow.getTag();
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        infoWindow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        infoWindow.setTranslationX(point.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(point.y - infoWindow.getMeasuredHeight() - 40 * map.density());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragged != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                map.drag(dragged, Math.round(event.getX()), Math.round(event.getY()));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                Marker marker = dragged;
                dragged = null;
                map.dragEnd(marker);
            }
            return true;
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Satellite and hybrid share one flat colour and no map type draws tiles, unlike the Maps
        // API, which shows map or imagery tiles.
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? 0xffe8e4d8 : 0xff4a5d3a);
        Projection projection = map.getProjection();
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The map's tile overlays are never drawn here, while the Maps API draws them over the
        // base map.
        for (Polygon polygon : map.getPolygons()) {
            Path path = path(projection, polygon.getPoints(), true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        for (Polyline polyline : map.getPolylines()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polyline.getWidth());
            paint.setColor(polyline.getColor());
            canvas.drawPath(path(projection, polyline.getPoints(), false), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            Point point = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = icon(marker.getIcon());
            if (icon != null) {
                canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), paint);
            } else {
                // A marker with no icon gets a plain red dot, not the Maps API's default pin.
                paint.setColor(0xffd23c2a);
                canvas.drawCircle(point.x, point.y, 8 * map.density(), paint);
            }
        }
    }

    private Bitmap icon(BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        if (!icons.containsKey(descriptor)) {
            icons.put(descriptor, descriptor.getBitmap(getContext()));
        }
        return icons.get(descriptor);
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point point = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }
}
