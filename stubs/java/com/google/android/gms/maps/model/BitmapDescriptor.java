// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps API of Google Play
// services (a host app that cannot be had here): the image of a marker, a resource or a bitmap.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The image, read from the resources when it was given as one (null if it can't be read). */
    public Bitmap getBitmap(Context context) {
        if (bitmap != null) {
            return bitmap;
        }
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }
}
