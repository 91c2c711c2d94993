package com.tapadoo.alerter;

/**
 * Stand-in for Tapadoo's listener, called when an Alert hides.
 */
public interface OnHideAlertListener {
    void onHide();
}
