/*
 * Static factory that lets callers outside this package get a SupportAnimator, whose constructor
 * is package-private; it passes the arguments straight through.
 */
package com.fendevel.smartcity311.animation;

import android.view.View;

/**
 * Creates circular reveal animators for views.
 */
public class ViewAnimationUtils {

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
