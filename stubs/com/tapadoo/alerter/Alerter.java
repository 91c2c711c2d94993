package com.tapadoo.alerter;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for Tapadoo's Alerter, which no reachable registry serves: builds a banner (Alert)
 * that shows on top of the activity's window. Only the members this app calls.
 */
public final class Alerter {

    private final Alert alert;

    private Alerter(Activity activity) {
        alert = new Alert(activity);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        alert.title = title;
        return this;
    }

    public Alerter setText(String text) {
        alert.text = text;
        return this;
    }

    public Alerter setDuration(long duration) {
        alert.duration = duration;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        return setBackgroundColorInt(ContextCompat.getColor(alert.getContext(), colorRes));
    }

    public Alerter setBackgroundColorInt(int color) {
        alert.setBackgroundColor(color);
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener listener) {
        alert.setOnClickListener(listener);
        return this;
    }

    public Alerter setOnHideListener(OnHideAlertListener listener) {
        alert.onHideListener = listener;
        return this;
    }

    /**
     * Unlike Tapadoo's Alerter, which slides the banner in, this stub adds it at once.
     */
    public Alert show() {
        alert.show();
        return alert;
    }
}
