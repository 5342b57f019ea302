// Stand-in for MPAndroidChart (not served by Maven Central): the chart's legend switch.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
