// Stand-in for com.polites.android.GestureImageView of the gesture-imageview library (no registry serves
// it): an ImageView that shows its image. The pinch zoom and pan of the original are left out.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
