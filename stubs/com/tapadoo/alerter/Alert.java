package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Tapadoo's Alert view: a banner with the title and the text, added to the top of
 * the activity's window; it hides itself after the duration and then calls the hide listener.
 */
public class Alert extends TextView {

    String title;
    String text;
    long duration = 3000;
    OnHideAlertListener onHideListener;

    Alert(Activity activity) {
        super(activity);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setPadding(32, 48, 32, 32);
    }

    void show() {
        setText(title == null ? text : text == null ? title : title + "\n" + text);
        ViewGroup window = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        window.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, duration);
    }

    void hide() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        if (onHideListener != null) onHideListener.onHide();
    }
}
