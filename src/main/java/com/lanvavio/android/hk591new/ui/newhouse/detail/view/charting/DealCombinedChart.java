package com.lanvavio.android.hk591new.ui.newhouse.detail.view.charting;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.h_2;
import com.github.mikephil.charting.components.i;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.j;
import com.github.mikephil.charting.data.l;
import com.github.mikephil.charting.data.m;

import d.d.a.a.c.e_2;
import d.d.a.a.e.b.f_2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DealCombinedChart extends CombinedChart {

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
     * Builds one entry per month at y=0 so the x range covers 0..months-1 even when the real
     * series drop values; every colour is transparent so it never shows.
     */
    private m createPlaceholderDataSet(int months) {
        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int index = 0; index < months; index++) {
            lineEntries.add(new Entry(index, 0));
        }
        m myLinePlaceholderSet = new m(lineEntries, "");
        myLinePlaceholderSet.g1(1.5f); // 折线宽度
        myLinePlaceholderSet.k1(3f); // 点圆形大小
        myLinePlaceholderSet.F0(false); // 设置数据焦点十字线
        myLinePlaceholderSet.i0(13f); // 文本字体大小
        myLinePlaceholderSet.l1(false); // 圆点
        myLinePlaceholderSet.T0(Color.TRANSPARENT); // 线條顏色
        myLinePlaceholderSet.f1(Color.TRANSPARENT); // 圆点颜色
        myLinePlaceholderSet.i1(Color.TRANSPARENT); // 圆心颜色
        myLinePlaceholderSet.V0(Color.TRANSPARENT); // 数值颜色
        myLinePlaceholderSet.j1(Color.TRANSPARENT); // 圆环颜色
        myLinePlaceholderSet.d1(Color.TRANSPARENT); // 讀數顯示顏色
        myLinePlaceholderSet.m1(m.a_2.CUBIC_BEZIER); // 弧曲線效果
        myLinePlaceholderSet.e1(false); // 數值顯示
        myLinePlaceholderSet.S0(i.a_2.LEFT); // 為每條線單獨設置左軸和右軸左軸代表的數值跟左側Y軸值一致，右軸同理

        myLinePlaceholderSet.W0(false);
        return myLinePlaceholderSet;
    }

    /**
     * Values that are zero, negative or null are skipped (unboxing null throws and is caught). The
     * list index stays as x, so the remaining points still line up with their months and gaps
     * appear where data is missing.
     */
    private m createLineDataSet(List<Float> values, String labelName, int colorId) {
        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int index = 0; index < values.size(); index++) {
            try {
                Float value = values.get(index);
                if (value > 0) {
                    lineEntries.add(new Entry(index, value));
                }
            } catch (Exception ex) {
            }
        }
        // Appends "均價" unless the label is empty or already contains it, so it is never added
        // twice.
        if (!TextUtils.isEmpty(labelName) && !labelName.contains("均價")) {
            labelName += "均價";
        }
        m myLineSet = new m(lineEntries, labelName);
        myLineSet.g1(1.5f); // 折线宽度
        myLineSet.k1(3f); // 点圆形大小
        myLineSet.F0(false); // 设置数据焦点十字线
        myLineSet.i0(13f); // 文本字体大小
        myLineSet.l1(false); // 圆点
        myLineSet.T0(colorId); // 线條顏色
        myLineSet.f1(colorId); // 圆点颜色
        myLineSet.i1(colorId); // 圆心颜色
        myLineSet.V0(colorId); // 数值颜色
        myLineSet.j1(colorId); // 圆环颜色
        myLineSet.d1(colorId); // 讀數顯示顏色
        myLineSet.m1(m.a_2.CUBIC_BEZIER); // 弧曲線效果
        myLineSet.e1(false); // 數值顯示
        myLineSet.S0(i.a_2.LEFT); // 為每條線單獨設置左軸和右軸左軸代表的數值跟左側Y軸值一致，右軸同理
        return myLineSet;
    }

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
        getDescription().g(false);
        // 设置背景颜色
        setBackgroundColor(Color.WHITE);
        setNoDataTextColor(Color.parseColor("#333333"));
        setNoDataText("無相關數據");
        // 设置展示悬浮窗口
        setMarker(markerView);
        markerView.setCombinedChart(this);
        setDrawOrder(new a_2[]{
                a_2.BAR, a_2.BUBBLE, a_2.CANDLE, a_2.LINE, a_2.SCATTER,
        });
        setExtraBottomOffset(5);
    }

    /**
     * 更新坐标轴及数据
     */
    public void showChart(final List<String> months, String label1, final List<Float> list1, String label2, final List<Float> list2, float axisMin, float axisMax) {
        // Nothing is drawn unless at least one series has values. This also keeps Collections.max
        // below from getting an empty list. Either list being null throws here.
        if (list1.size() <= 0 && list2.size() <= 0) {
            return;
        }
        int count = months.size();
        h_2 xAxis = getXAxis();
        xAxis.U(h_2.a_2.BOTTOM);// 设置表格坐标位置
        xAxis.H(0);
        xAxis.K(1);
        xAxis.I(true);
        // 设置标签数(count)
        xAxis.N(count, false);
        // x軸顯示數據（否則不顯示）
        xAxis.J(true);
        // 表格背景色
        xAxis.L(Color.parseColor("#EBEBEB"));
        // 文字颜色
        xAxis.h(Color.parseColor("#808080"));
        xAxis.i(13f);
        xAxis.Q(new e_2() {
            @Override
            public String f(float v) {
                // Indexes inside months show the month text, higher ones fall back to "<n>月", and
                // negative ones show blank.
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
        i leftAxis = getAxisLeft();
        // The given range is used only when both bounds are positive. Otherwise the axis spans
        // half to one and a half times the largest value, e.g. max 12 gives 6..18.
        if (axisMin > 0 && axisMax > 0) {
            leftAxis.H(axisMin);
            leftAxis.G(axisMax);
        } else {
            List<Float> list = new ArrayList<>();
            list.addAll(list1);
            list.addAll(list2);
            // A null element in either list makes this throw.
            float max = Collections.max(list);
            float axisWidth = max / 2;
            float min = max - axisWidth;
            max += axisWidth;
            leftAxis.H(min);
            leftAxis.G(max);
        }
        leftAxis.K(1);
        // 坐标轴宽
        leftAxis.h0(15);
        leftAxis.J(true);
        leftAxis.I(true);
        leftAxis.L(Color.parseColor("#EBEBEB"));
        // 文字颜色
        leftAxis.h(Color.parseColor("#808080"));
        leftAxis.i(13f);
        leftAxis.N(count + 1, true);
        leftAxis.g0(i.b.OUTSIDE_CHART);
        leftAxis.Q(new e_2() {
            @Override
            public String f(float v) {
                try {
                    // Always two decimals, e.g. 12.5 shows as "12.50".
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    return decimalFormat.format(v);
                } catch(Exception ex) {
                    return super.f(v);
                }
            }
        });

        i rightYAxis = getAxisRight();
        rightYAxis.g(false);

        getLegend().g(false);
        // Order must match the labels array: the marker pairs values.get(n) with labels[n]. It
        // reads the raw lists, so it also shows values that were skipped when plotting.
        List<List<Float>> values = new ArrayList<>();
        values.add(list1);
        values.add(list2);
        markerView.setData(values, new String[]{label1, label2});


        // The placeholder is added first and takes its length from months, not from the value
        // lists.
        m myLineSet = createPlaceholderDataSet(count);

        m lineSet2 = createLineDataSet(list1, label1, Color.parseColor("#0C5FFE"));
        m lineSet3 = createLineDataSet(list2, label2, Color.parseColor("#6DC200"));

        //绘制内容
        ArrayList<f_2> dataSetList = new ArrayList<>();
        dataSetList.add(myLineSet);
        dataSetList.add(lineSet2);
        dataSetList.add(lineSet3);
        l lineData = new l(dataSetList);

        j data = new j();
        data.E(lineData);
        float x = data.m() + 0.25f;
        xAxis.G(x);

        R(0f);
        U(1, 1, 0f, 0f);
        setData(data);
        invalidate();
        g(1000);
    }
}
