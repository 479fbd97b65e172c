package com.fendevel.smartcity311.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo editor's brush preview: a dot in the brush colour, as wide as the brush
 * (Constant.drawscaleimage), at the centre of the view.
 */
public class CustomImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomImageView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /**
     * The colour as a decimal ARGB int in text, e.g. "-1" for white.
     */
    public void setColor(String color) {
        paint.setColor(Integer.parseInt(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(Constant.drawscaleimage, Math.min(getWidth(), getHeight())) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
