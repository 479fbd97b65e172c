/*
 * Draws a row of DOT_COUNT filled circles as a page indicator, with the dot at currentDot in the
 * active color and the rest gray. inc and dec move currentDot with wraparound and call invalidate
 * so the next draw shows the change. currentDot is public, so code that writes it directly must
 * call invalidate itself.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FlipperDotsView extends View {
	public int currentDot = 0;
	// Static fields
	public static final int DOT_COUNT = 5;
	public static final int DOT_BETWEEN = 5;
	public static final int ACTIVE_DOT_COLOR = Color.WHITE;
	public static final int INACTIVE_DOT_COLOR = Color.DKGRAY;

	public FlipperDotsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlipperDotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipperDotsView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Each dot's diameter is (width - 20) / 5, so five diameters and four 5px gaps fill the
		// width. At width 120 the radius is 10 and the centers fall at x 10, 35, 60, 85 and 110,
		// all at y 10. Any remainder from integer division is left empty on the right.
		int centering = (getWidth() - 20) / 10;
		int radius = centering;
		int left = radius;
		for (int i = 0; i < DOT_COUNT; i++) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			if (currentDot == i)
				paint.setColor(ACTIVE_DOT_COLOR);
			else
				paint.setColor(INACTIVE_DOT_COLOR);
			canvas.drawCircle(left, radius, radius, paint);
			left = left + radius * 2 + DOT_BETWEEN;
		}
	}

	public void inc() {
		// Stepping past the last dot returns to 0, and dec below 0 returns to DOT_COUNT - 1.
		currentDot++;
		if (currentDot == DOT_COUNT)
			currentDot = 0;
		invalidate();
	}

	public void dec() {
		currentDot--;
		if (currentDot < 0)
			currentDot = DOT_COUNT - 1;
		invalidate();
	}
}
