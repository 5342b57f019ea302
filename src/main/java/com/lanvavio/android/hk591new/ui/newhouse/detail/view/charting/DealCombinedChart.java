/*
 * Draws up to two price series as smooth line curves over a month axis, with a tap marker that
 * lists both series' values for the tapped month. Every constructor runs initChart, which sets
 * chart-wide behaviour and links a DealMarkerView to this chart in both directions. showChart then
 * sets up the axes, hands the raw lists to the marker and builds the line data. Entry x positions
 * are list indexes, so the marker and the x-axis formatter can map an entry back to a month and to
 * a position in each list. A transparent placeholder series makes the x range span every month.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.charting;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DealCombinedChart extends CombinedChart {

    /**
     * Created once in initChart and reused; each showChart call replaces its data.
     */
    private DealMarkerView markerView;

    public DealCombinedChart(Context context) {
        super(context);
        initChart(context);
    }

    public DealCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart(context);
    }

    public DealCombinedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChart(context);
    }

    /**
     * Builds an invisible series with one zero-valued entry per month at x 0..months-1, so the x
     * range covers every month even when the real series are shorter or have gaps; e.g. 6 months
     * gives entries at x 0 to 5 and an x maximum of 5.
     */
    private LineDataSet createPlaceholderDataSet(int months) {
        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int index = 0; index < months; index++) {
            lineEntries.add(new Entry(index, 0));
        }
        LineDataSet myLinePlaceholderSet = new LineDataSet(lineEntries, "");
        myLinePlaceholderSet.setLineWidth(1.5f); // 折线宽度
        myLinePlaceholderSet.setCircleRadius(3f); // 点圆形大小
        myLinePlaceholderSet.setDrawHighlightIndicators(false); // 设置数据焦点十字线
        myLinePlaceholderSet.setValueTextSize(13f); // 文本字体大小
        myLinePlaceholderSet.setDrawCircles(false); // 圆点
        myLinePlaceholderSet.setColor(Color.TRANSPARENT); // 线條顏色
        myLinePlaceholderSet.setCircleColor(Color.TRANSPARENT); // 圆点颜色
        myLinePlaceholderSet.setCircleHoleColor(Color.TRANSPARENT); // 圆心颜色
        myLinePlaceholderSet.setValueTextColor(Color.TRANSPARENT); // 数值颜色
        myLinePlaceholderSet.setCircleColors(Color.TRANSPARENT); // 圆环颜色
        myLinePlaceholderSet.setHighLightColor(Color.TRANSPARENT); // 讀數顯示顏色
        myLinePlaceholderSet.setMode(LineDataSet.Mode.CUBIC_BEZIER); // 弧曲線效果
        myLinePlaceholderSet.setDrawValues(false); // 數值顯示
        myLinePlaceholderSet.setAxisDependency(YAxis.AxisDependency.LEFT); // 為每條線單獨設置左軸和右軸左軸代表的數值跟左側Y軸值一致，右軸同理

        // Highlighting is off, so a tap never selects this series and the marker only appears for
        // real entries.
        myLinePlaceholderSet.setHighlightEnabled(false);
        return myLinePlaceholderSet;
    }

    /**
     * Turns a value list into a coloured curve whose entry x equals the list index, so x maps back
     * to the same position in the lists the marker holds.
     */
    private LineDataSet createLineDataSet(List<Float> values, String labelName, int colorId) {
        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int index = 0; index < values.size(); index++) {
            try {
                Float value = values.get(index);
                // Only positive values become entries, so zero or negative months leave a gap in
                // the curve; a null element throws when unboxed and is caught, which drops that
                // month as well.
                if (value > 0) {
                    lineEntries.add(new Entry(index, value));
                }
            } catch (Exception ex) {
            }
        }
        // Appends the "均價" suffix once, and keeps an empty or null label as it is. This name goes
        // only to the data set; the marker receives the labels unchanged.
        if (!TextUtils.isEmpty(labelName) && !labelName.contains("均價")) {
            labelName += "均價";
        }
        LineDataSet myLineSet = new LineDataSet(lineEntries, labelName);
        myLineSet.setLineWidth(1.5f); // 折线宽度
        myLineSet.setCircleRadius(3f); // 点圆形大小
        myLineSet.setDrawHighlightIndicators(false); // 设置数据焦点十字线
        myLineSet.setValueTextSize(13f); // 文本字体大小
        myLineSet.setDrawCircles(false); // 圆点
        myLineSet.setColor(colorId); // 线條顏色
        myLineSet.setCircleColor(colorId); // 圆点颜色
        myLineSet.setCircleHoleColor(colorId); // 圆心颜色
        myLineSet.setValueTextColor(colorId); // 数值颜色
        myLineSet.setCircleColors(colorId); // 圆环颜色
        myLineSet.setHighLightColor(colorId); // 讀數顯示顏色
        myLineSet.setMode(LineDataSet.Mode.CUBIC_BEZIER); // 弧曲線效果
        myLineSet.setDrawValues(false); // 數值顯示
        myLineSet.setAxisDependency(YAxis.AxisDependency.LEFT); // 為每條線單獨設置左軸和右軸左軸代表的數值跟左側Y軸值一致，右軸同理
        return myLineSet;
    }

    /**
     * The marker needs the chart reference to turn entries into pixel positions when it computes
     * its offset.
     */
    private void initChart(final Context context) {

        markerView = new DealMarkerView(context);

        // 不绘制边框
        setDrawBorders(false);
        // 禁止缩放
        setScaleEnabled(false);
        // 覆盖画图
        setDrawBarShadow(false);
        // 覆盖显示文字
        setDrawValueAboveBar(true);
        // 禁止绘制表格背景
        setDrawGridBackground(false);
        //双击缩放
        this.setDoubleTapToZoomEnabled(false);
        // 是否缩放双指
        setPinchZoom(false);
        //取消highlight后的高亮effect（默認會按条、按柱的方式highlight）
        setHighlightFullBarEnabled(false);
        // 设置描述文本
        getDescription().setEnabled(false);
        // 设置背景颜色
        setBackgroundColor(Color.WHITE);
        setNoDataTextColor(Color.parseColor("#333333"));
        setNoDataText("無相關數據");
        // 设置展示悬浮窗口
        setMarker(markerView);
        markerView.setCombinedChart(this);
        setDrawOrder(new DrawOrder[]{
                DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.CANDLE, DrawOrder.LINE, DrawOrder.SCATTER,
        });
        setExtraBottomOffset(5);
    }

    /**
     * 更新坐标轴及数据
     */
    public void showChart(final List<String> months, String label1, final List<Float> list1, String label2, final List<Float> list2, float axisMin, float axisMax) {
        // Returns without touching the chart when both lists are empty, so an earlier chart stays
        // on screen.
        if (list1.size() <= 0 && list2.size() <= 0) {
            return;
        }
        int count = months.size();
        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 设置表格坐标位置
        xAxis.setAxisMinimum(0);
        xAxis.setGranularity(1);
        xAxis.setDrawGridLines(true);
        // 设置标签数(count)
        xAxis.setLabelCount(count, false);
        // x軸顯示數據（否則不顯示）
        xAxis.setDrawLabels(true);
        // 表格背景色
        xAxis.setGridColor(Color.parseColor("#EBEBEB"));
        // 文字颜色
        xAxis.setTextColor(Color.parseColor("#808080"));
        xAxis.setTextSize(13f);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // Truncates the axis value to an index. Positions inside months show that month's
                // text, positions past the end fall back to the number plus "月", and negative
                // values show nothing.
                int index = (int) v;
                if (index >= 0) {
                    if (months != null && months.size() > index) {
                        return months.get(index);
                    } else {
                        return index + "月";
                    }
                }
                return "";
            }
        });
        // Y轴相关属性
        YAxis leftAxis = getAxisLeft();
        // The given range is used only when both bounds are positive. Otherwise the range is
        // centred on the largest value across both lists, with half of that value as margin on
        // each side; e.g. a maximum of 12 gives an axis from 6 to 18.
        if (axisMin > 0 && axisMax > 0) {
            leftAxis.setAxisMinimum(axisMin);
            leftAxis.setAxisMaximum(axisMax);
        } else {
            List<Float> list = new ArrayList<>();
            list.addAll(list1);
            list.addAll(list2);
            float max = Collections.max(list);
            float axisWidth = max / 2;
            float min = max - axisWidth;
            max += axisWidth;
            leftAxis.setAxisMinimum(min);
            leftAxis.setAxisMaximum(max);
        }
        leftAxis.setGranularity(1);
        // 坐标轴宽
        leftAxis.setMinWidth(15);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.parseColor("#EBEBEB"));
        // 文字颜色
        leftAxis.setTextColor(Color.parseColor("#808080"));
        leftAxis.setTextSize(13f);
        // Forcing count + 1 labels spaces the y labels evenly across the range, so 6 months give 7
        // labels.
        leftAxis.setLabelCount(count + 1, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                try {
                    // Y labels always show two decimals, e.g. 12.5 becomes "12.50".
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    return decimalFormat.format(v);
                } catch(Exception ex) {
                    return super.getFormattedValue(v);
                }
            }
        });

        YAxis rightYAxis = getAxisRight();
        rightYAxis.setEnabled(false);

        getLegend().setEnabled(false);
        List<List<Float>> values = new ArrayList<>();
        values.add(list1);
        values.add(list2);
        // The marker gets the raw lists, zero values included, indexed the same way as the entry x
        // values.
        markerView.setData(values, new String[]{label1, label2});


        LineDataSet myLineSet = createPlaceholderDataSet(count);

        LineDataSet lineSet2 = createLineDataSet(list1, label1, Color.parseColor("#0C5FFE"));
        LineDataSet lineSet3 = createLineDataSet(list2, label2, Color.parseColor("#6DC200"));

        //绘制内容
        ArrayList<ILineDataSet> dataSetList = new ArrayList<>();
        // The placeholder goes first, then the two real series: the blue curve is list1 and the
        // green curve is list2.
        dataSetList.add(myLineSet);
        dataSetList.add(lineSet2);
        dataSetList.add(lineSet3);
        LineData lineData = new LineData(dataSetList);

        CombinedData data = new CombinedData();
        data.setData(lineData);
        // The x maximum comes from the data, which the placeholder makes at least count - 1; the
        // 0.25 pad keeps the last point off the right edge.
        float x = data.getXMax() + 0.25f;
        xAxis.setAxisMaximum(x);

        // Scrolls back to the first month before the new data is set.
        moveViewToX(0f);
        zoom(1, 1, 0f, 0f);
        setData(data);
        invalidate();
        animateX(1000);
    }
}
