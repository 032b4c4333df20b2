/*
 * Reads and writes boolean flags in one private SharedPreferences file. Every getter and setter
 * opens that file through getPrefs, so keys written by setPreferenceBoolean and the lives flag
 * share one store and one set of key names.
 */
package com.dorvenor.chatvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's display settings, kept in the app's SharedPreferences.
 */
public class Preferences {

    private static final String PREFS_NAME = "chatvideo_prefs";
    private static final String LIVES_ENABLED = "LIVES_ENABLED";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "SENDER_PIC_ENABLED" (senders' pictures in the chat) is on until switched off; every other
     * flag, such as "SAFE_CONTENT", is off until switched on.
     */
    public static boolean getPreferenceBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, "SENDER_PIC_ENABLED".equals(key));
    }

    /**
     * Whether the bar of users who are live shows above the chat; on until switched off.
     */
    public static boolean getPrefLives(Context context) {
        // Reading LIVES_ENABLED through getPreferenceBoolean would default to false, so the lives
        // flag keeps its own getter, which defaults to true.
        return getPrefs(context).getBoolean(LIVES_ENABLED, true);
    }

    // Set by PerfilActivity's switches.
    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setPrefLives(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(LIVES_ENABLED, value).apply();
    }
}
