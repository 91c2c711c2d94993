package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart, which no reachable registry serves; only the members this app calls.
 * The points of one line, with its label, line width and point radius.
 */
public class LineDataSet {

    private final List<Entry> entries;
    private float lineWidth = 1f;
    private float circleRadius = 4f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleRadius() {
        return circleRadius;
    }
}
