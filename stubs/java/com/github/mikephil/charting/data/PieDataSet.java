// Stand-in for com.github.mikephil.charting.data.PieDataSet of MPAndroidChart v2 (a chart renderer; the
// v2 API the project calls is not served by Maven Central). Only what the project calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** Degrees left empty between slices. */
    public void setSliceSpace(float degrees) {
        sliceSpace = Math.max(0f, Math.min(20f, degrees));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
