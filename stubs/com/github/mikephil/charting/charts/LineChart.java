/*
 * Draws each data set as points joined by lines, scaled into the view, with the x axis's limit
 * lines and one label per point; no axes or legend are drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart, which no reachable registry serves; only the members
 * this app calls. A plain view that draws each data set's line and points against the left
 * axis's range, the x axis's limit lines, and one label per point from the x axis's formatter.
 * It takes no touch input.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description;
    private boolean drawGridBackground = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is dropped here, unlike MPAndroidChart, which calls it when a point is tapped.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Ignored here, as are drag, scale and pinch; MPAndroidChart uses these to switch gestures on
     * or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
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

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), pad = 40f;
        if (drawGridBackground) canvas.drawColor(Color.rgb(240, 240, 240));
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24f);
        if (description != null) canvas.drawText(description, pad, pad, paint);
        if (data == null) return;
        float maxX = 1f;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) maxX = Math.max(maxX, e.getX());
        }
        // The y range is read only from the left axis's set minimum and maximum, where
        // MPAndroidChart works it out from the data when none is set.
        float minY = axisLeft.getAxisMinimum(), rangeY = axisLeft.getAxisMaximum() - minY;
        float scaleX = (w - 2 * pad) / maxX, scaleY = (h - 2 * pad) / rangeY;
        for (LimitLine line : xAxis.getLimitLines()) {
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            float x = pad + line.getLimit() * scaleX;
            canvas.drawLine(x, pad, x, h - pad, paint);
        }
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(set.getLineWidth());
            for (int i = 0; i < entries.size(); i++) {
                float x = pad + entries.get(i).getX() * scaleX;
                float y = h - pad - (entries.get(i).getY() - minY) * scaleY;
                canvas.drawCircle(x, y, set.getCircleRadius(), paint);
                if (i > 0) {
                    canvas.drawLine(pad + entries.get(i - 1).getX() * scaleX, h - pad - (entries.get(i - 1).getY() - minY) * scaleY, x, y, paint);
                }
                if (xAxis.getValueFormatter() != null) {
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entries.get(i).getX(), xAxis), x, h - pad / 4, paint);
                }
            }
        }
    }
}
