package com.rahimlis.badgedtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * Stand-in for BadgedTabLayout, which no reachable registry serves: a TabLayout whose tabs show
 * a badge text after their title.
 */
public class BadgedTabLayout extends TabLayout {

    public BadgedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows text as the badge of the tab at index; null hides the badge. */
    public void setBadgeText(int index, String text) {
        Tab tab = getTabAt(index);
        if (tab == null) return;
        if (tab.getTag() == null) tab.setTag(tab.getText());
        tab.setText(text == null ? (CharSequence) tab.getTag() : tab.getTag() + " (" + text + ")");
    }
}
