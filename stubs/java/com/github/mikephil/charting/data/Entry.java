// Stand-in for com.github.mikephil.charting.data.Entry of MPAndroidChart v2 (a chart renderer; the v2 API
// the project calls is not served by Maven Central): one value and the index of its x label.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
