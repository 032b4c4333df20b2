/*
 * Checks whether ActivityManager lists a running service whose class name equals the given name.
 */
package com.galvolia.api;

import android.app.ActivityManager;
import android.content.Context;

public final class RunningServiceChecker {
    private static  boolean isServiceRunning(String serviceName, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry, and the match is exact and case-sensitive on the
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if(service.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
