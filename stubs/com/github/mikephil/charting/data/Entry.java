package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart, which no reachable registry serves; only the members this app calls.
 * One point of a data set.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
