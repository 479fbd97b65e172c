/*
 * An ImageView that fills the width its parent offers and sets its height from the aspect ratio of
 * the last bitmap passed to setImageBitmap.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {
	private Bitmap mBitmap;

	public ResizableImageView(final Context context,
                              final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
		if (mBitmap != null) {
			// TODO take into account padding and min-sizes
			final int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Height is width × bitmap height / bitmap width in integer math; for example, width
			// 1080 with a 400×300 bitmap gives 810.
			setMeasuredDimension(width, width * mBitmap.getHeight()
					/ mBitmap.getWidth());
		} else {
			// Until setImageBitmap has been called, the normal ImageView measuring applies.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setImageBitmap(final Bitmap bitmap) {
		mBitmap = bitmap;
		super.setImageBitmap(bitmap);
	}

}
