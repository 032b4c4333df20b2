/*
 * Keeps one message listener shared by the whole process and acts as the receiver for
 * network-change and crash-log notifications, answering crash logs with false.
 */
package com.galvolia.api;

public class GalvoliaCore implements NetworkStateReceiver.NetworkChangeListener, CrashHandler.CrashLogListener {
    /**
     * Static, so setListener replaces it for every instance and getListener on any instance
     * returns it; null until set.
     */
    private static GalvoliaCore.Listener mListener = null;

    public static void setListener(GalvoliaCore.Listener m) {
        mListener = m;
    }

    public GalvoliaCore.Listener getListener() { return mListener; }

    public interface Listener {
        boolean GalvoliaCore_onMessage(GalvoliaMessageProperties msg, byte[] data);
        void GalvoliaCore_onActivity(GalvoliaMessageProperties msg, int activity);
    }

    @Override
    public void onNetworkChanged(final int type, final String name, int subtype, int metered) {

    }

    @Override
    public boolean onCrashLogs(String path, String token) {
        return false;
    }

    @Override
    public void onCrashLogsCompleted() {

    }
}
