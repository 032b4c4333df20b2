/*
 * Display information: a plain holder of device values for the native side, and a screen-lock
 * test.
 */
package com.galvolia.api;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public final class DisplayHelper {

    /**
     * The device values handed to the native side at init (Galvolia.init fills them).
     */
    public static class Metrics {
        public int width = 0;
        public int height = 0;
        public int densityDpi = 0;
        public float xdpi = 0;
        public float ydpi = 0;
        public String packageName = null;
        public String deviceDensity = null;
        public String[] screenLayout = null;
        public String[] uiMode = null;
    }

    /**
     * Locked when the keyguard shows or the screen is off.
     */
    public static boolean isScreenLocked(Context context) {
        // Either service may be unavailable; a missing one just skips its test.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (null != km && km.isKeyguardLocked()) return true;
        // An unlocked keyguard with the screen off still counts as locked.
        return null != pm && !pm.isInteractive();
    }
}
