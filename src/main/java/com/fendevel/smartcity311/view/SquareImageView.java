/*
 * An ImageView that always reports a square size, with the side taken from its width.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size for AT_MOST and EXACTLY and the suggested minimum
        // for UNSPECIFIED; the height spec is ignored.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the width as the new height means the superclass also sees a square size.
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
