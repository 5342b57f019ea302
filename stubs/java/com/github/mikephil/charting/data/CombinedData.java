// Stand-in for MPAndroidChart (not served by Maven Central): the data of a combined chart (its
// line data here).
package com.github.mikephil.charting.data;

public class CombinedData {
    private LineData lineData;

    public void setData(LineData data) {
        this.lineData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    public float getXMax() {
        return lineData != null ? lineData.getXMax() : 0f;
    }

    public int getEntryCount() {
        return lineData != null ? lineData.getEntryCount() : 0;
    }
}
