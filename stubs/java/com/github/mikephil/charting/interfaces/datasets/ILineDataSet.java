// Stand-in for MPAndroidChart (not served by Maven Central): what the chart reads of a line series.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getEntries();

    String getLabel();

    int getColor();

    float getLineWidth();

    boolean isVisible();

    YAxis.AxisDependency getAxisDependency();
}
