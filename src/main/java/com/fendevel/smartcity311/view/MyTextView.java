/*
 * A TextView that loads a font from the assets folder under fonts/ when its XML gives a value at
 * index 0 of the MyTextView styleable. It then applies that font; without attributes the default
 * typeface stays.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fendevel.smartcity311.R;

public class MyTextView extends TextView {

	public MyTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public MyTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public MyTextView(final Context context) {
		super(context);
		init(null);
	}

	private void init(final AttributeSet attrs) {
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
			final String ttf = a.getString(0);
			if (ttf != null) {
				// The value is appended exactly as written, so it must be the full asset file name
				// with extension. Each view loads its own Typeface with no caching.
				final Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+ttf);
				setTypeface(tf);
			}
			a.recycle();
		}
	}
}
