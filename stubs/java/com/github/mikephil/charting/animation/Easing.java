// Stand-in for com.github.mikephil.charting.animation.Easing of MPAndroidChart v2 (a chart renderer; the
// v2 API the project calls is not served by Maven Central). Only the easing the project names.
package com.github.mikephil.charting.animation;

public final class Easing {

    private Easing() {
    }

    public enum EasingOption {
        EaseInOutQuad
    }
}
