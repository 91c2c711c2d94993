package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart, which no reachable registry serves; only the members this app calls.
 * The chart's legend, which this stand-in does not draw.
 */
public class Legend {

    public enum LegendForm { LINE }

    public void setEnabled(boolean enabled) {
    }

    public void setForm(LegendForm form) {
    }
}
