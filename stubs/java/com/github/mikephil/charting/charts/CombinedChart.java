// Stand-in for MPAndroidChart (not served by Maven Central): a chart view that holds its data,
// axes, legend and marker, draws plain grid lines, axis labels and one polyline per visible line
// series scaled to the axis ranges, and on a tap highlights the nearest entry and shows the marker
// over it. No zoom, drag or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class CombinedChart extends View {
    public enum DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis scales the series that depend on it, but no grid or labels are drawn for it
     * here, unlike MPAndroidChart, which draws an enabled right axis.
     */
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * The description and the legend are never drawn by this stub; MPAndroidChart draws the
     * description text and the legend when they are enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CombinedData data;
    private IMarker marker;
    private Entry highlighted;
    private Highlight highlight;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.BLACK;
    private float extraBottomOffset;
    private float minOffset = 15f;
    private DrawOrder[] drawOrder = DrawOrder.values();
    private boolean drawBorders;
    private boolean scaleEnabled = true;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom;
    private boolean highlightFullBarEnabled;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(CombinedData data) {
        this.data = data;
        this.highlighted = null;
        this.highlight = null;
    }

    public CombinedData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setExtraBottomOffset(float offset) {
        this.extraBottomOffset = offset;
    }

    public void setMinOffset(float offset) {
        this.minOffset = offset;
    }

    /**
     * The order is stored but never read, since only line data is drawn; MPAndroidChart renders
     * every kind of data in this order.
     */
    public void setDrawOrder(DrawOrder[] order) {
        this.drawOrder = order;
    }

    /**
     * This and the switches below it are stored but never read; in MPAndroidChart they control
     * borders, scaling, bar shadows and values, the grid background, double-tap zoom, pinch zoom
     * and full-bar highlighting.
     */
    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        this.highlightFullBarEnabled = enabled;
    }

    /** Zooming is not drawn by the stand-in: the whole range always shows. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        invalidate();
    }

    /** The whole range always shows, so there is nothing to move to. */
    public void moveViewToX(float xValue) {
        invalidate();
    }

    /** No animation: the chart is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private float left() {
        return getPaddingLeft() + minOffset + (axisLeft.isEnabled() && axisLeftLabels() ? 40f : 0f);
    }

    private boolean axisLeftLabels() {
        return true;
    }

    private float right() {
        return getWidth() - getPaddingRight() - minOffset;
    }

    private float top() {
        return getPaddingTop() + minOffset;
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - minOffset - extraBottomOffset - (xAxis.isEnabled() ? xAxis.getTextSize() * 2 : 0f);
    }

    private float xMin() {
        if (!Float.isNaN(xAxis.getAxisMinimum())) return xAxis.getAxisMinimum();
        LineData line = data != null ? data.getLineData() : null;
        return line != null && line.getEntryCount() > 0 ? line.getXMin() : 0f;
    }

    private float xMax() {
        if (!Float.isNaN(xAxis.getAxisMaximum())) return xAxis.getAxisMaximum();
        LineData line = data != null ? data.getLineData() : null;
        return line != null && line.getEntryCount() > 0 ? line.getXMax() : 1f;
    }

    private float yMin(YAxis axis) {
        if (!Float.isNaN(axis.getAxisMinimum())) return axis.getAxisMinimum();
        LineData line = data != null ? data.getLineData() : null;
        return line != null && line.getEntryCount() > 0 ? line.getYMin() : 0f;
    }

    private float yMax(YAxis axis) {
        if (!Float.isNaN(axis.getAxisMaximum())) return axis.getAxisMaximum();
        LineData line = data != null ? data.getLineData() : null;
        return line != null && line.getEntryCount() > 0 ? line.getYMax() : 1f;
    }

    /** The pixel position of an entry, scaled on the x axis and the given y axis. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        YAxis yAxis = axis == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
        float xSpan = xMax() - xMin();
        float ySpan = yMax(yAxis) - yMin(yAxis);
        float px = left() + (xSpan == 0 ? 0 : (e.getX() - xMin()) / xSpan) * (right() - left());
        float py = bottom() - (ySpan == 0 ? 0 : (e.getY() - yMin(yAxis)) / ySpan) * (bottom() - top());
        return new MPPointF(px, py);
    }

    public Highlight getHighlight() {
        return highlight;
    }

    /** Highlights the visible entry nearest to the x pixel and refreshes the marker's content. */
    public void highlightNearest(float pixelX) {
        LineData line = data != null ? data.getLineData() : null;
        if (line == null) {
            return;
        }
        Entry best = null;
        int bestSet = -1;
        float bestDistance = Float.MAX_VALUE;
        List<ILineDataSet> sets = line.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            if (!set.isVisible()) continue;
            for (Entry e : set.getEntries()) {
                float d = Math.abs(getPosition(e, set.getAxisDependency()).x - pixelX);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = e;
                    bestSet = s;
                }
            }
        }
        highlighted = best;
        highlight = best != null ? new Highlight(best.getX(), best.getY(), bestSet) : null;
        if (best != null && marker != null) {
            marker.refreshContent(best, highlight);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LineData line = data != null ? data.getLineData() : null;
        if (line == null || line.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(36f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        paint.setTextAlign(Paint.Align.LEFT);
        drawAxes(canvas);
        for (ILineDataSet set : line.getDataSets()) {
            if (!set.isVisible() || set.getEntries().isEmpty()) continue;
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                MPPointF p = getPosition(e, set.getAxisDependency());
                if (first) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
                first = false;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
        }
        if (highlighted != null && marker != null) {
            // The marker is placed by the left axis even when the highlighted series depends on
            // the right one; MPAndroidChart places it at the point drawn for that series.
            MPPointF p = getPosition(highlighted, YAxis.AxisDependency.LEFT);
            marker.draw(canvas, p.x, p.y);
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStrokeWidth(1f);
        float density = getResources().getDisplayMetrics().density;
        if (axisLeft.isEnabled()) {
            int count = Math.max(2, axisLeft.getLabelCount());
            float min = yMin(axisLeft), max = yMax(axisLeft);
            paint.setTextSize(axisLeft.getTextSize() * density);
            for (int i = 0; i < count; i++) {
                float value = min + (max - min) * i / (count - 1);
                float y = bottom() - (bottom() - top()) * i / (count - 1);
                paint.setStyle(Paint.Style.STROKE);
                // Grid lines are always drawn in this fixed colour, whatever setDrawGridLines and
                // setGridColor were given; MPAndroidChart honours both settings.
                paint.setColor(0xFFEBEBEB);
                canvas.drawLine(left(), y, right(), y, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axisLeft.getTextColor());
                canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(value), getPaddingLeft(), y, paint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            // A label goes at every whole x value, ignoring granularity and label count, which
            // MPAndroidChart uses to space its labels.
            for (int x = (int) Math.ceil(xMin()); x <= xMax(); x++) {
                float px = getPosition(new Entry(x, yMin(axisLeft)), YAxis.AxisDependency.LEFT).x;
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), px, getHeight() - getPaddingBottom() - extraBottomOffset, paint);
            }
        }
    }
}
