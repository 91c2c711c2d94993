/*
 * Asks the system ActivityManager whether a given process or service is running. Both methods scan
 * the system's current list and stop at the first exact string match.
 */
package pl.th.stw.EscoLog.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The class contains additional methods.
 */
public class Helper {

    public static boolean isAppRunning (final Context context, final String pkgName) {
        final ActivityManager manager = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> appProcesses =
                manager.getRunningAppProcesses();
        // The system may return null instead of a list, which is reported as not running.
        if (appProcesses == null) {
            return false;
        }
        for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String packagePrefix) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares the full component class name for equality, not as a prefix, so a package
            // name alone never matches.
            if (packagePrefix.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
