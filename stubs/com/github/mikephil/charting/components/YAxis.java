package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart, which no reachable registry serves; only the members this app calls.
 * A value axis with a fixed range.
 */
public class YAxis extends AxisBase {

    private float minimum;
    private float maximum = 100f;

    public void setAxisMinimum(float minimum) {
        this.minimum = minimum;
    }

    public void setAxisMaximum(float maximum) {
        this.maximum = maximum;
    }

    public float getAxisMinimum() {
        return minimum;
    }

    public float getAxisMaximum() {
        return maximum;
    }
}
