package com.fendevel.smartcity311.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

/**
 * A see-through panel laid over the map, on which the user draws a region with a finger. It
 * draws the stroke, keeps its leftmost, rightmost, topmost and bottommost points, and hands each
 * touch event to its listener. A point of (0, 0) means unset.
 */
public class DrawingPanel extends View {

    public interface OnDragListener {
        void onDragEvent(MotionEvent motionEvent);
    }

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDragListener listener;
    private Point pointXMin = new Point();
    private Point pointXMax = new Point();
    private Point pointYMin = new Point();
    private Point pointYMax = new Point();

    public DrawingPanel(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
    }

    public void setOnDragListener(OnDragListener listener) {
        this.listener = listener;
    }

    public Point getPointXMin() {
        return pointXMin;
    }

    public Point getPointxMax() {
        return pointXMax;
    }

    public Point getPointYmin() {
        return pointYMin;
    }

    public Point getPointYmax() {
        return pointYMax;
    }

    /**
     * Forgets the stroke and its extreme points.
     */
    public void clear() {
        path.reset();
        pointXMin = new Point();
        pointXMax = new Point();
        pointYMin = new Point();
        pointYMax = new Point();
        invalidate();
    }

    private void track(int x, int y) {
        boolean first = pointXMin.x == 0 && pointXMin.y == 0;
        if (first || x < pointXMin.x) pointXMin = new Point(x, y);
        if (first || x > pointXMax.x) pointXMax = new Point(x, y);
        if (first || y < pointYMin.y) pointYMin = new Point(x, y);
        if (first || y > pointYMax.y) pointYMax = new Point(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return false;
        }
        track(Math.round(x), Math.round(y));
        invalidate();
        if (listener != null)
            listener.onDragEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
