// Stand-in for MPAndroidChart (not served by Maven Central): a line series, its entries and the
// look the callers give it.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private int color = Color.BLACK;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    /**
     * The circle, value and highlight settings are stored but never read; this stub's chart draws
     * none of them, while MPAndroidChart draws circles and values by default.
     */
    private boolean drawCircles = true;
    private int circleColor = Color.BLACK;
    private int circleHoleColor = Color.WHITE;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;
    private int highlightColor = Color.BLACK;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;
    private boolean drawHighlightIndicators = true;
    /**
     * Every series is drawn with straight segments whatever the mode; MPAndroidChart draws stepped
     * and bezier shapes for the other modes.
     */
    private Mode mode = Mode.LINEAR;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<Entry>();
        this.label = label;
    }

    @Override
    public List<Entry> getEntries() {
        return entries;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setCircleHoleColor(int color) {
        this.circleHoleColor = color;
    }

    public void setCircleColors(int... colors) {
        // Only the first colour is kept, and an empty array changes nothing; MPAndroidChart
        // replaces the whole list of circle colours.
        if (colors.length > 0) {
            this.circleColor = colors[0];
        }
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setHighLightColor(int color) {
        this.highlightColor = color;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        this.drawHighlightIndicators = enabled;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    /** A series whose line colour is fully transparent draws nothing. */
    @Override
    public boolean isVisible() {
        // MPAndroidChart takes visibility from a flag set by setVisible, not from the alpha of the
        // colour.
        return Color.alpha(color) != 0;
    }
}
