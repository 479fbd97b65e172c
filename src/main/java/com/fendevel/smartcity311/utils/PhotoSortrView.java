package com.fendevel.smartcity311.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo editor's layer of movable photos. The editor only keeps a reference to it and never
 * adds photos, so it is a plain view.
 */
public class PhotoSortrView extends View {

    public PhotoSortrView(Context context) {
        super(context);
    }

    public PhotoSortrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
