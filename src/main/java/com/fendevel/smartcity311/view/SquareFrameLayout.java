/*
 * A FrameLayout measured as a square whose side comes from its width constraint.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width spec is passed as the height spec, so the height gets the same limits as the
        // width and the children are laid out in that square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
