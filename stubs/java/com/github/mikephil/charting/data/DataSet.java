// Stand-in for com.github.mikephil.charting.data.DataSet of MPAndroidChart v2 (a chart renderer; the v2
// API the project calls is not served by Maven Central): the values of one series and their colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> yVals;
    private final String label;
    private List<Integer> colors = new ArrayList<Integer>();
    private boolean drawValues = true;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** The colour of the index-th value; the colours repeat when there are fewer of them. */
    public int getColor(int index) {
        return colors == null || colors.isEmpty() ? 0xff8cc1e8 : colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

}
