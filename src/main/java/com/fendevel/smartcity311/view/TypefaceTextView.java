/*
 * A TextView that applies a font named in its XML attribute, loaded from fonts/<name>.ttf in the
 * app's assets. The constructors that take attributes store the context and attributes, then call
 * init. init reads the name and looks it up in a static cache shared by all instances, creating
 * and caching the font on a miss. setAssetFromString sets a font by name directly and bypasses the
 * cache.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.fendevel.smartcity311.R;

public class TypefaceTextView extends TextView {

    /**
     * Holds up to 12 fonts keyed by name; least recently used entries are dropped beyond that.
     */
    private static LruCache<String, Typeface> sTypeFaceCache = new LruCache<String, Typeface>(12);

    private Context context;
    private AttributeSet attrs;

    public TypefaceTextView(Context context) {
        super(context);
        this.context = context;
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    private void init() {
        TypedArray  array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, 0, 0);

        try {
            // first attribute of the TypefaceTextView styleable: the font name
            String typefaceString = array.getString(0);

            // Skipped in the layout editor preview and when no name is set, which leaves the
            // default typeface.
            if (!isInEditMode() && !TextUtils.isEmpty(typefaceString)) {
                // Share memory for Typeface for text that share the same font face
                Typeface typeface = sTypeFaceCache.get(typefaceString);

                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", typefaceString));

                    // cache the font face
                    sTypeFaceCache.put(typefaceString, typeface);
                }

                setTypeface(typeface);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if creating the font throws.
            array.recycle();
        }
    }

    public void setAssetFromString(String typefaceString) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", typefaceString)));
    }

}
