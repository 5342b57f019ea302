/*
 * Builds a DealCombinedChart in a bare activity, lays it out at a fixed size, and feeds it two
 * monthly price series through showChart. The tests then read the axis bounds, formatters and data
 * sets the chart built, and tap a month to read its marker. The layout in setUp must run before
 * any pixel lookup such as getPosition.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.charting.DealCombinedChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The new home's deal chart: axis range, month labels, skipped values and the tapped month's marker. */
@RunWith(RobolectricTestRunner.class)
public class DealChartTest {
    private DealCombinedChart chart;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        chart = new DealCombinedChart(activity);
        // A fixed area of 1080 by 600 gives the chart real pixel bounds, which getPosition and the
        // touch below need.
        chart.layout(0, 0, 1080, 600);
    }

    @Test
    public void tappedMonthShowsBothSeriesInTheMarker() {
        // The last two arguments are the axis bounds; the second test shows that a minimum of 0
        // counts as not given.
        chart.showChart(Arrays.asList("1月", "2月", "3月"), "本樓", Arrays.asList(10f, 0f, 12f),
                "區內", Arrays.asList(8f, 9f, 11f), 0, 0);

        // Index 1 is the second month, and its pixel x is looked up so the tap lands on it.
        float x = chart.getPosition(new Entry(1, 9f), YAxis.AxisDependency.LEFT).x;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at that x, with y at 300 (mid-height), is enough to select the month.
        chart.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 300, 0));

        TextView content = ((View) chart.getMarker()).findViewById(R.id.contentTV);
        // The 本樓 value of 0 for that month still shows as $0.0, next to 區內's 9.0.
        assertEquals("本樓：$0.0萬元/呎\n區內：$9.0萬元/呎", content.getText().toString());
    }

    @Test
    public void axisSpansHalfToOneAndAHalfTimesTheTopUnlessBothBoundsAreGiven() {
        // The highest value is 12, so the axis runs from 0.5 × 12 = 6 to 1.5 × 12 = 18; a minimum
        // of 0 counts as not given, so the 30 is ignored too.
        chart.showChart(Arrays.asList("1月", "2月"), "本樓", Arrays.asList(10f, 12f), "區內", Arrays.asList(8f, -1f), 0, 30);
        assertEquals(6f, chart.getAxisLeft().getAxisMinimum(), 0.001f);
        assertEquals(18f, chart.getAxisLeft().getAxisMaximum(), 0.001f);
        // The area series drops its negative value but keeps the month of the one left.
        LineDataSet area = (LineDataSet) chart.getData().getLineData().getDataSets().get(2);
        // Of the values 8 and -1, only 8 stays.
        assertEquals(1, area.getEntries().size());
        assertEquals("區內均價", area.getLabel());
        // The left axis formats values with two decimals, so 12.5 gives 12.50.
        assertEquals("12.50", chart.getAxisLeft().getValueFormatter().getFormattedValue(12.5f));
        // Index 1 takes the second label; index 4 lies past both labels and still formats as 4月.
        assertEquals("2月", chart.getXAxis().getValueFormatter().getFormattedValue(1f));
        assertEquals("4月", chart.getXAxis().getValueFormatter().getFormattedValue(4f));

        // With both bounds non-zero, 5 and 30 are used exactly as given.
        chart.showChart(Arrays.asList("1月", "2月"), "本樓", Arrays.asList(10f, 12f), "區內", Arrays.asList(8f, 9f), 5, 30);
        assertEquals(5f, chart.getAxisLeft().getAxisMinimum(), 0.001f);
        assertEquals(30f, chart.getAxisLeft().getAxisMaximum(), 0.001f);
    }
}
