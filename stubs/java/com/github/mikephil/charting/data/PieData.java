// Stand-in for com.github.mikephil.charting.data.PieData of MPAndroidChart v2 (a chart renderer; the v2
// API the project calls is not served by Maven Central): the x labels and the one data set of a pie.
// Only what the project calls.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;
    private PercentFormatter valueFormatter;
    private float valueTextSize = 13f;
    private int valueTextColor = 0xff000000;
    private Typeface valueTypeface;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<PieDataSet> getDataSets() {
        return dataSet == null ? Collections.<PieDataSet>emptyList() : Collections.singletonList(dataSet);
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        valueFormatter = formatter;
    }


    public void setValueTextSize(float size) {
        valueTextSize = size;
    }


    public void setValueTextColor(int color) {
        valueTextColor = color;
    }


    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

}
