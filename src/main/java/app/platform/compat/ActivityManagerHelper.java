/*
 * Wraps two platform calls: reading the app's recorded process exit reasons from ActivityManager,
 * and giving the navigation bars their light appearance through a WindowInsetsController.
 */
package app.platform.compat;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.view.WindowInsetsController;

import java.util.List;

public final class ActivityManagerHelper {
    public static List<ApplicationExitInfo> getProcessExitReasons(ActivityManager am) {
        // A null package name means the caller's own package, and a pid of 0 with a limit of 0
        // asks for records from every process, without a cap.
        return am.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void applyNavigationBarsAppearance(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
