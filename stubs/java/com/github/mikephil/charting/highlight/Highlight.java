// Stand-in for com.github.mikephil.charting.highlight.Highlight of MPAndroidChart v2 (a chart renderer;
// the v2 API the project calls is not served by Maven Central): a highlighted value. The plain chart
// highlights nothing, so the project only names the type.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
