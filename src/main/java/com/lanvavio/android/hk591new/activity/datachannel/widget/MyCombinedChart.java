/*
 * Draws the estate's month-by-month series as lines on one chart and feeds the same values to a
 * tap marker. setChartData is the entry point: it gives the marker the raw values and names, sets
 * an x axis with one slot per date, builds one line per series, then fits each y axis to the
 * values on its side. setY_Data and setLegends each push both the values and the names to the
 * marker, so either may be called first.
 */
package com.lanvavio.android.hk591new.activity.datachannel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The estate's market chart: one series per list of y values, month by month. The first series is
 * the deal volume (right axis), the others are per-foot prices (left axis). Month n of dates sits
 * at x = n + 1, which is how MyMarkerView finds the values it shows for a tapped point.
 */
public class MyCombinedChart extends CombinedChart {

    /**
     * Series colours in order; a fifth series wraps round to the first colour.
     */
    private static final int[] COLORS = {0xFFFFA726, 0xFF0C5FFE, 0xFF6DC200, 0xFFE91E63};

    private MyMarkerView markerView;
    private List<List<String>> yData;
    private String[] legends;

    public MyCombinedChart(Context context) {
        super(context);
        initChart(context);
    }

    public MyCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart(context);
    }

    public MyCombinedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChart(context);
    }

    /**
     * Run by every constructor, so the marker exists before any setter can reach it.
     */
    private void initChart(Context context) {
        markerView = new MyMarkerView(context);
        markerView.setCombinedChart(this);
        setMarker(markerView);
        setDrawBorders(false);
        setScaleEnabled(false);
        setDrawGridBackground(false);
        setDoubleTapToZoomEnabled(false);
        setPinchZoom(false);
        getDescription().setEnabled(false);
        setBackgroundColor(Color.WHITE);
        setNoDataTextColor(Color.parseColor("#333333"));
        setNoDataText("無相關數據");
    }

    /** The values the marker shows, one list per series. */
    public void setY_Data(List<List<String>> yData) {
        this.yData = yData;
        markerView.setValues(yData, legends);
    }

    /** The series' names, in the order of the y values. */
    public void setLegends(String[] legends) {
        this.legends = legends;
        markerView.setValues(yData, legends);
    }

    public void setChartData(final List<String> dates, List<List<String>> yValues, String[] legends) {
        // Values first, then names, so after both calls the marker holds the two together.
        setY_Data(yValues);
        setLegends(legends);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1);
        xAxis.setTextColor(Color.parseColor("#808080"));
        xAxis.setGridColor(Color.parseColor("#EBEBEB"));
        // Half a slot of margin on each side: with 12 dates the axis runs from 0.5 to 12.5, so
        // points at 1 and 12 are not on the edges.
        xAxis.setAxisMinimum(0.5f);
        xAxis.setAxisMaximum(dates.size() + 0.5f);
        xAxis.setLabelCount(dates.size(), false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // A label at x = 3 shows dates.get(2); positions outside the list show "".
                int index = Math.round(v) - 1;
                return (index >= 0 && index < dates.size()) ? dates.get(index) : "";
            }
        });

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // Min starts at the largest float and max at the smallest, so the first value sets both,
        // and a side with no values keeps min above max.
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < yValues.size(); i++) {
            YAxis.AxisDependency side = i == 0 ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
            float[] range = i == 0 ? right : left;
            ArrayList<Entry> entries = new ArrayList<Entry>();
            List<String> values = yValues.get(i);
            // A value that is empty or not a number leaves a gap at its month.
            for (int j = 0; j < values.size(); j++) {
                try {
                    // Thousands commas are dropped first: "1,234" reads as 1234. Empty text or
                    // null throws and is caught below.
                    float y = Float.parseFloat(values.get(j).replace(",", ""));
                    // x is the month's position plus one, lining up with the labels above.
                    entries.add(new Entry(j + 1, y));
                    range[0] = Math.min(range[0], y);
                    range[1] = Math.max(range[1], y);
                } catch (Exception e) {
                }
            }
            // A series with no name gets an empty label.
            String label = (legends != null && legends.length > i) ? legends[i] : "";
            LineDataSet set = new LineDataSet(entries, label);
            int color = COLORS[i % COLORS.length];
            set.setColor(color);
            set.setCircleColor(color);
            set.setLineWidth(1.5f);
            set.setDrawValues(false);
            set.setAxisDependency(side);
            dataSets.add(set);
        }
        // Both axes are fitted only after every series has widened its side's range.
        setAxisRange(getAxisLeft(), left);
        setAxisRange(getAxisRight(), right);

        CombinedData data = new CombinedData();
        data.setData(new LineData(dataSets));
        // invalidate makes the chart redraw with the new data.
        setData(data);
        invalidate();
    }

    /** From zero, or a tenth below the lowest value, to a tenth above the highest. */
    private static void setAxisRange(YAxis axis, float[] range) {
        // A side with no numbers gets a fixed 0 to 1 range.
        if (range[0] > range[1]) {
            axis.setAxisMinimum(0f);
            axis.setAxisMaximum(1f);
            return;
        }
        // Padding is a tenth of the spread but at least 1: 500 to 1500 gives 400 to 1600, and 10
        // to 12 gives 9 to 13.
        float pad = Math.max((range[1] - range[0]) / 10f, 1f);
        // The floor is held at zero: 2 to 50 pads by 4.8, so the axis runs from 0 rather than
        // -2.8.
        axis.setAxisMinimum(Math.max(0f, range[0] - pad));
        axis.setAxisMaximum(range[1] + pad);
        axis.setTextColor(Color.parseColor("#808080"));
        axis.setGridColor(Color.parseColor("#EBEBEB"));
    }
}
