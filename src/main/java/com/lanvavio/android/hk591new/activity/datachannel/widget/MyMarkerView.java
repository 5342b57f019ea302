/*
 * Shows a chart marker that, when a point is highlighted, lists each series' value for that point
 * from string lists given through setValues, and places itself above the point. setCombinedChart
 * must be called first so that refreshContent can record the point's pixel position. getOffset
 * uses that position to pull the marker back inside the right screen edge. Without a chart, the
 * position stays null and the marker is simply centered over the point. The entry's x value is
 * read as a 1-based index into every series list.
 */
package com.lanvavio.android.hk591new.activity.datachannel.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class MyMarkerView extends MarkerView {

    /**
     * Pixel position of the last highlighted entry. It is written in refreshContent and read in
     * getOffset, and stays null until a chart is attached and an entry is highlighted.
     */
    private MPPointF position;
    private TextView contentView;
    /**
     * One inner list per series, each indexed by point; seriesNames runs parallel to this outer
     * list.
     */
    private List<List<String>> values;
    private String[] seriesNames;
    private CombinedChart chart;

    public MyMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        contentView = findViewById(R.id.tvContent);
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 10dp at density 1.75 is 17.5 + 0.5 =
     * 18.0, giving 18.
     */
    private static int dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (chart != null && e != null) {
            position = chart.getPosition(e, YAxis.AxisDependency.LEFT);
        }
        int index = -1;
        try {
            if (e != null) {
                // x of 1 maps to index 0, and the cast truncates, so x = 2.7 gives index 1.
                index = (int) e.getX() - 1;
            }
        } catch (Exception ignored) {

        }
        // For a negative index the text view is not touched, so it keeps the text from the
        // previous highlight.
        if (index >= 0) {
            if (values != null && values.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < values.size(); i++) {
                    List<String> items = values.get(i);
                    String seriesName = "";
                    // A series with no name gets an empty label before its value.
                    if (seriesNames != null && seriesNames.length > i) {
                        seriesName = seriesNames[i];
                    }
                    // A series too short to reach this index adds no line at all.
                    if (items.size() > index) {
                        String valueString = "<font color=\"#b3b3b3\">" + seriesName + "</font>" + "：" + items.get(index);
                        // Only the last series is appended without a trailing break.
                        if (i == values.size() - 1) {
                            stringBuffer.append(valueString);
                        } else {
                            stringBuffer.append(valueString + "<br/>");
                        }
                    }
                }
                if (contentView != null) {
                    contentView.setText(Html.fromHtml(stringBuffer.toString()));
                }
            }
        }
        // Called after setText so the marker is measured and laid out with the new text.
        super.refreshContent(e, highlight);
    }

    public void setValues(List<List<String>> items, String[] seriesNames) {
        this.values = items;
        this.seriesNames = seriesNames;
    }

    @Override
    public MPPointF getOffset() {
        // By default the marker is centered over the point, and the -getHeight() offset puts its
        // bottom edge on the point.
        float halfWidth = getWidth() / 2;
        if (position != null) {
            float x = position.x;
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int width = metrics.widthPixels;
            // shift the marker left when it would run past the right edge of the screen
            if ((x + getWidth() / 2) > width) {
                // Example: screen width 1080, marker width 300, x = 1000. Then 1000 + 150 = 1150
                // overflows by 70. With 10dp = 30px, halfWidth becomes 150 + 70 + 30 = 250, so the
                // right edge lands at 1050.
                halfWidth = halfWidth + (x + getWidth() / 2 - width) + dp2px(resources, 10);
            }

        }
        return new MPPointF(-halfWidth, -getHeight());
    }

    /**
     * Must be set before highlights occur, or getOffset never applies the edge shift.
     */
    public void setCombinedChart(CombinedChart combinedChart) {
        this.chart = combinedChart;
    }
}
