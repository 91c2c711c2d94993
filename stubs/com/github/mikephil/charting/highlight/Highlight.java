package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart, which no reachable registry serves; only the members this app calls.
 * A selected point; this stand-in has no selection, so none is ever made.
 */
public class Highlight {
}
