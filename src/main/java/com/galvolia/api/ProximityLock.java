/*
 * Holds one static PROXIMITY_SCREEN_OFF_WAKE_LOCK, which turns the screen off while the proximity
 * sensor detects a nearby object. acquireWakeLock creates it lazily from PowerManager and acquires
 * it if it is not held. releaseWakeLock prefers the release(int) overload found by reflection,
 * passing RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY, and falls back to plain release(). The static
 * initializer resolves the flag and that method once, at class load.
 */
package com.galvolia.api;

import android.content.Context;
import android.os.PowerManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ProximityLock {

    private static PowerManager.WakeLock wakeLock = null;
    private static final int proximityFlag;
    private static final int releaseFlag = PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY;
    private static final Method releaseMethod;

    /**
     * Any Throwable yields null, as does a null lock.
     */
    private static PowerManager.WakeLock createWakeLock(Context context) {
        try {
            PowerManager powerManager =
                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock =
                    powerManager.newWakeLock(proximityFlag, TAG);

            if (wakeLock != null) {
                return wakeLock;
            }
        } catch (Throwable e) {

        }

        return null;
    }

    private ProximityLock(Context context) {
        wakeLock = createWakeLock(context);
    }

    private static Method findReleaseMethod() {
        try {
            return PowerManager.WakeLock.class.getDeclaredMethod("release", int.class);
        }
        catch (NoSuchMethodException ignored) {
        }

        return null;
    }

    private static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            boolean released = false;

            // The flag keeps the screen off until the sensor no longer reports an object. Plain
            // release() is used if the method is missing or the call fails.
            if (releaseMethod != null) {
                try {
                    releaseMethod.invoke(wakeLock, releaseFlag);
                    released = true;
                }
                catch (IllegalAccessException ignored) {
                }
                catch (InvocationTargetException ignored) {
                }
            }

            if (!released) {
                wakeLock.release();
            }

            boolean wakeLockIsHeld = wakeLock.isHeld();
        }
    }

    private static boolean acquireWakeLock(Context context) {
        if (wakeLock == null) {
            wakeLock = createWakeLock(context);
        }

        if (wakeLock == null) {
            return false;
        }

        // Acquired without a timeout, so it stays held until released; the method returns false
        // only when no lock could be created.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        return true;
    }

    public static final String TAG = "galvolia:ProximityLock";

    static {
        proximityFlag = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
        releaseMethod = findReleaseMethod();
    }
}
