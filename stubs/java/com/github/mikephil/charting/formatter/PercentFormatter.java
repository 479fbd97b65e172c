// Stand-in for com.github.mikephil.charting.formatter.PercentFormatter of MPAndroidChart v2 (a chart
// renderer; the v2 API the project calls is not served by Maven Central): writes a value as a percentage.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
