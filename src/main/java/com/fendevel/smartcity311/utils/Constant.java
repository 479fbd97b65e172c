package com.fendevel.smartcity311.utils;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * State shared by the photo screens (SelectPhotoActivity, EditPicActivity) and their drawing
 * views: the picture being edited, the brush size and the edit mode.
 */
public class Constant {

    public static Bitmap bitmap;

    public static int drawX;

    public static int drawscaleimage;

    public static boolean isDrawEnable;

    public static boolean isMoveEnable;

    public static boolean isMoveCropEnable;

    public static Uri lastContentUri;

    public static float scale;
}
