/*
 * A CheckedTextView that takes its font from the app's assets, named by a styleable attribute.
 * Loaded Typeface objects are kept in a shared cache keyed by font name, so views naming the same
 * font reuse one object. Only the constructors that receive attributes apply a font.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import androidx.collection.LruCache;

import com.fendevel.smartcity311.R;

public class CheckedTypefaceTextView extends CheckedTextView {
	private Context context;
	private AttributeSet attrs;

	/**
	 * Static and so shared by every instance, holding at most 12 fonts. Evicted fonts are loaded
	 * from assets again on their next use.
	 */
	private static LruCache<String, Typeface> sTypeFaceCache = new LruCache<String, Typeface>(12);

	public CheckedTypefaceTextView(Context context) {
		super(context);
		this.context = context;
	}

	public CheckedTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		init();
	}

	public CheckedTypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		init();
	}

	private void init() {
		TypedArray customAttrs =
				context.getTheme().obtainStyledAttributes(attrs, R.styleable.CheckedTypefaceTextView, 0, 0);
		try {
			// first styleable attribute holds the font name
			String fontFamily = customAttrs.getString(0);
			// With no font name, or in the editor preview, the default typeface stays, and the
			// finally block still recycles the array.
			if (isInEditMode() || TextUtils.isEmpty(fontFamily)) {
				return;
			}
			Typeface typeface = sTypeFaceCache.get(fontFamily);
			if (typeface == null) {
				// For example, the name "Roboto" loads fonts/Roboto.ttf.
				typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", fontFamily));
				sTypeFaceCache.put(fontFamily, typeface);
			}
			setTypeface(typeface);
		} finally {
			customAttrs.recycle();
		}
	}

	public void setAssetFromString(String font) {
		// Expects the file name with its extension, so "Roboto.ttf" loads fonts/Roboto.ttf. This
		// path bypasses the shared cache.
		setTypeface(Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", font)));
	}
}
