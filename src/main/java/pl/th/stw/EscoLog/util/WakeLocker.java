/*
 * Keeps one wake lock that also wakes the screen, in a static field: acquire drops any held lock
 * before taking a new one, which the system releases after ten seconds.
 */
package pl.th.stw.EscoLog.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock that also turns the screen on.
 */
public class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "EscoLog:WakeLocker");
        wakeLock.acquire(10000);
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        // The field is cleared even when the lock had already timed out, so acquire starts fresh.
        wakeLock = null;
    }
}
