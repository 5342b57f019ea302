/*
 * Shows a popup above a tapped chart entry that lists, for the entry's index, each stored series'
 * label and its value in 萬元/呎. setData supplies the lists and labels, and setCombinedChart
 * supplies the chart used in refreshContent to find the entry's pixel position. getOffset reads
 * that position to keep the popup inside the screen width. Without a chart, the popup is centred
 * above the point with no correction.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.charting;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class DealMarkerView extends MarkerView {
    private TextView contentView;
    private List<List<Float>> values;
    private String[] labels;
    private CombinedChart chart;
    private MPPointF highlightPoint;

    public DealMarkerView(Context context) {
        super(context, R.layout.view_marker_deal);
        contentView = (TextView) findViewById(R.id.contentTV);
    }

    /**
     * Rounds to the nearest pixel, e.g. 10dp at density 3 gives 30.
     */
    private static int dpToPx(Resources res, float dp) {
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    /**
     *  每次Marker更新内容时调用
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (chart != null && e != null) {
            // Stores the entry's pixel position for getOffset.
            highlightPoint = chart.getPosition(e, YAxis.AxisDependency.LEFT);
        }
        int index = -1;
        if (e != null) {
            try {
                index = (int) e.getX();
            } catch (Exception ignore) {}
        }
        // Text is rebuilt only for a valid index with data; otherwise the previous text stays. A
        // series shorter than the index is skipped, and lines are joined with <br/>, with none
        // after the last series.
        if (index >= 0
                && values != null && values.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int valueIndex = 0; valueIndex < values.size(); valueIndex++){
                List<Float> list = values.get(valueIndex);
                String label = "";
                if (labels != null && labels.length > valueIndex){
                    label = labels[valueIndex];
                }
                if (list.size() > index){
                    String strValue = "" + list.get(index);
                    String value = "<font color=\"#FFFFFF\">" + label + "</font>：$" + strValue + "萬元/呎";
                    if (valueIndex == values.size() - 1) {
                        sb.append(value);
                    } else {
                        sb.append(value + "<br/>");
                    }
                }
            }
            if (contentView != null) {
                contentView.setText(Html.fromHtml(sb.toString()));
            }
        }
        super.refreshContent(e, highlight);
    }

    /**
     * 设置marker数据
     */
    public void setData(List<List<Float>> values, String[] labels){
        this.values = values;
        this.labels = labels;
    }

    /**
     * 获取偏移量
     */
    @Override
    public MPPointF getOffset() {
        // The offset starts at half the width so the popup is centred over the point, and the
        // negative height places it above.
        float drawLeft = getWidth() / 2;
        if (highlightPoint != null) { // 校正 如果marker超出屏幕, 则向左偏移显示
            float pX = highlightPoint.x;
            Resources resources = getResources();
            int windowWidth = (int) (resources.getDisplayMetrics().widthPixels - resources.getDimension(R.dimen.dp_20) * 2);
            float end = pX + (getWidth() / 2);
            // When the right edge would pass the screen width minus twice dp_20, the popup shifts
            // left by the overflow plus 10dp; e.g. with width 200, point x 950 and limit 1000, the
            // edge is at 1050, so the shift grows from 100 to 150 plus 10dp.
            if (end > windowWidth) {
                drawLeft += pX + (getWidth() / 2) - windowWidth;
                drawLeft += dpToPx(resources, 10f);
            }
        }
        return new MPPointF(-drawLeft, -getHeight());
    }

    public void setCombinedChart(CombinedChart chart) {
        this.chart = chart;
    }

}
