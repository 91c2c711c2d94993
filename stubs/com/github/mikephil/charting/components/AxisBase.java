package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart, which no reachable registry serves; only the members this app calls.
 * What both axes of the chart keep.
 */
public abstract class AxisBase {

    protected float granularity = 1f;
    protected boolean enabled = true;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
