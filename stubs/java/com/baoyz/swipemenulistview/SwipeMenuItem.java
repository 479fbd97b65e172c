// Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem of the SwipeMenuListView library (no registry
// serves it): one button of a row's swipe menu. Only what the project calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    int getIcon() {
        return icon;
    }
}
