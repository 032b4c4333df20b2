/*
 * Tracks connectivity and reports it to one listener kept in static fields. setListener stores the
 * application context and the listener. On API 26 and up it hands the listener to NetworkMonitor.
 * Below that it registers a single receiver for CONNECTIVITY_ACTION, whose onReceive calls
 * recheck. recheck takes a ConnectionInfo snapshot from getConnectionInfo and turns it into a type
 * code for the listener. It does nothing until setListener has filled both static fields.
 */
package com.galvolia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Connectivity monitor. From API 26 NetworkMonitor's callback does the reporting; below it this
 * receiver listens for CONNECTIVITY_ACTION. recheck() reports the current state again.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChanged(int type, String name, int subtype, int metered);
    }

    public static class ConnectionInfo {
        public boolean isConnected = false;
        public boolean isWifi = false;
        public boolean isFast = false;
        public String bssid = "";
        public int ipAddress = 0;
        public int gateway = 0;
    }

    private static Context context = null;
    private static NetworkChangeListener listener = null;
    private static NetworkStateReceiver receiver = null;

    /**
     * When there is no active or connected network, the snapshot is returned with its defaults:
     * disconnected, empty BSSID and zero addresses.
     */
    public static ConnectionInfo getConnectionInfo(Context context) {
        ConnectionInfo info = new ConnectionInfo();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = null == cm ? null : cm.getActiveNetworkInfo();
        if (null == ni || !ni.isConnected()) return info;

        info.isConnected = true;
        info.isWifi = ConnectivityManager.TYPE_WIFI == ni.getType();
        // LTE and NR count as fast cellular.
        int sub = ni.getSubtype();
        // The subtype is read even on Wi-Fi, but recheck only uses isFast when the network isn't
        // Wi-Fi.
        info.isFast = TelephonyManager.NETWORK_TYPE_LTE == sub || TelephonyManager.NETWORK_TYPE_NR == sub;

        if (info.isWifi) {
            // The Wi-Fi manager is taken from the application context, not from whatever context
            // was passed in.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wm) {
                WifiInfo wi = wm.getConnectionInfo();
                DhcpInfo dhcp = wm.getDhcpInfo();
                if (null != wi) {
                    // A null BSSID becomes "", so bssid is never null.
                    info.bssid = null == wi.getBSSID() ? "" : wi.getBSSID();
                    info.ipAddress = wi.getIpAddress();
                }
                if (null != dhcp) info.gateway = dhcp.gateway;
            }
        }
        return info;
    }

    public static void setListener(Context ctx, NetworkChangeListener l) {
        // Only the application context is kept, so this static field never holds an Activity.
        context = ctx.getApplicationContext();
        listener = l;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up no receiver is registered. The static listener is still stored, so
            // recheck works there too.
            NetworkMonitor.start(context, l);
            return;
        }
        // The receiver is registered once; later calls below API 26 only replace the listener.
        if (null == receiver) {
            receiver = new NetworkStateReceiver();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Reports the current state to the listener: 0 Wi-Fi, 2 cellular, 3 fast cellular, 255 none.
     */
    public static void recheck() {
        if (null == context || null == listener) return;
        ConnectionInfo info = getConnectionInfo(context);
        if (!info.isConnected) {
            // A disconnect sends an empty name and zeros.
            listener.onNetworkChanged(Galvolia.CONNECTIVITY_DISCONNECTED, "", 0, 0);
            return;
        }
        // Wi-Fi gives 0 whatever the subtype, LTE or NR cellular gives 3, and any other cellular
        // gives 2.
        int type = info.isWifi ? 0 : (info.isFast ? 3 : 2);
        // The BSSID, IP address and gateway go in the last three arguments; on cellular they are
        // "" and 0 from the defaults.
        listener.onNetworkChanged(type, info.bssid, info.ipAddress, info.gateway);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // The intent's contents are ignored and the state is read fresh. CONNECTIVITY_ACTION is
        // sticky, so registering triggers one report at once.
        recheck();
    }
}
