package android.support.v4.view;

import android.view.View;

/**
 * Shim for the old support library's ViewCompat (support-v4 is not served), which GraphView
 * 4.2.2 calls; it hands on to AndroidX.
 */
public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
