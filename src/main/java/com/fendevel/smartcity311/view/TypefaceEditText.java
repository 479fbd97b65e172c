/*
 * An EditText that applies a font from assets named by the first attribute of the TypefaceTextView
 * styleable, loaded from fonts/<name>.ttf. Fonts named in XML go through a static LruCache shared
 * by every instance, so views that name the same font reuse one Typeface. The one-argument
 * constructor reads no attributes, and setAssetFromString changes the font later without using the
 * cache.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.collection.LruCache;

import com.fendevel.smartcity311.R;

public class TypefaceEditText extends EditText {

  /**
   * The cache holds up to 12 entries, each counted as one and keyed by the attribute value; the
   * least recently used entry is dropped first.
   */
  private static LruCache<String, Typeface> sTypeFaceCache =
      new LruCache<String, Typeface>(12);


  private Context context;
  private AttributeSet attrs;

  public TypefaceEditText (Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.attrs = attrs;
    init ();
  }

  public TypefaceEditText (Context context) {
    super(context);
    // With no attributes, init is skipped, so a font can only be set through setAssetFromString.
    this.context = context;
  }

  public TypefaceEditText (Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    this.attrs = attrs;
    init ();
  }

  private void init () {
    TypedArray a =
        context.getTheme ().obtainStyledAttributes (attrs, R.styleable.TypefaceTextView, 0, 0);

    try {
      String typefaceAssetPath = a.getString (0);

      // Font loading is skipped in the layout editor and when the attribute is missing or empty,
      // which keeps the default typeface.
      if (!isInEditMode () && !TextUtils.isEmpty (typefaceAssetPath)) {
        Typeface typeface = sTypeFaceCache.get (typefaceAssetPath);
        if (typeface == null) {
          // For example, the value "Bold" loads fonts/Bold.ttf.
          typeface = Typeface.createFromAsset (context.getAssets (), String.format ("fonts/%s.ttf", typefaceAssetPath));
          sTypeFaceCache.put (typefaceAssetPath, typeface);
        }
        setTypeface (typeface);
      }
    } finally {
      a.recycle ();
    }
  }

  // Use this to refresh typeface at runtime
  public void setAssetFromString (String typefaceAssetPath) {
    // Each call creates a new Typeface. The name takes the same form as the XML value, without
    // folder or extension.
    setTypeface (Typeface.createFromAsset (context.getAssets (), String.format ("fonts/%s.ttf", typefaceAssetPath)));
  }

}
