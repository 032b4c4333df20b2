/*
 * Starts a new thread on each call to read Settings.Secure.ANDROID_ID, then posts the value to the
 * main looper so the callback can touch views.
 */
package com.dorvenor.chatvideo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Reads the device's Android id off the main thread and hands it back on the main thread.
 */
public class AndroidIdHelper {

    public interface AndroidIdCallback {
        // null when the id could not be read
        void onAndroidIdReceived(String androidId);
    }

    public static void getAndroidId(Context context, AndroidIdCallback callback) {
        // The application context keeps the background thread from holding on to the caller's
        // Activity.
        Context appContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The value is posted even when it is null, so the callback always runs exactly once.
            mainHandler.post(() -> callback.onAndroidIdReceived(androidId));
        }).start();
    }
}
