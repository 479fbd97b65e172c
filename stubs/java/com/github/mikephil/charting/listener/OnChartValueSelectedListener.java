// Stand-in for com.github.mikephil.charting.listener.OnChartValueSelectedListener of MPAndroidChart v2 (a
// chart renderer; the v2 API the project calls is not served by Maven Central).
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
