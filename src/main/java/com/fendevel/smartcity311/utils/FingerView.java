package com.fendevel.smartcity311.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo editor's drawing layer: the finger draws strokes over the photo in the chosen colour
 * and width, or erases earlier strokes. Strokes are kept so the last can be undone. Drawing is on
 * only while Constant.isDrawEnable.
 */
public class FingerView extends View {

    private static class Stroke {
        Path path = new Path();
        Paint paint;
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private Bitmap layer;
    private Canvas layerCanvas;
    private int color = Color.WHITE;
    private int strokeWidth = 10;
    private boolean eraseMode = false;

    public FingerView(Context context) {
        super(context);
    }

    public FingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the drawing layer. A size of 0 (before layout) waits for onSizeChanged.
     */
    public void init(int width, int height) {
        if (width > 0 && height > 0) {
            layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
            redraw();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layer == null || layer.getWidth() != w || layer.getHeight() != h)
            init(w, h);
    }

    /**
     * The colour as a decimal ARGB int in text, e.g. "-1" for white.
     */
    public void setColor(String color) {
        this.color = Integer.parseInt(color);
    }

    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
    }

    public void setStrokewidth(int width) {
        this.strokeWidth = width;
    }

    public void undoFunction() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            redraw();
        }
    }

    public void clearDrawing() {
        strokes.clear();
        redraw();
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        if (eraseMode) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(color);
        }
        return paint;
    }

    private void redraw() {
        if (layerCanvas != null) {
            layer.eraseColor(Color.TRANSPARENT);
            for (Stroke stroke : strokes)
                layerCanvas.drawPath(stroke.path, stroke.paint);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!Constant.isDrawEnable)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.paint = newPaint();
                current.path.moveTo(x, y);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        current = null;
                }
                break;
            default:
                return false;
        }
        redraw();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null)
            canvas.drawBitmap(layer, 0, 0, null);
    }
}
