/*
 * Incoming-call notification helpers: the extra keys shared by the notification's actions and
 * their receiver, cancelling by id, and creating the channel the ringtone service posts to.
 */
package com.galvolia.calls.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Incoming-call notification helpers; its answer and decline actions carry these extras to
 * GalvoliaCallsReceiver.
 */
public class CallNotify {
    public static final String EXTRAS_NID = "nid";
    public static final String EXTRAS_AUTOANSWER = "autoanswer";
    public static final String EXTRAS_WAITING = "waiting";
    public static final String EXTRAS_VIDEO = "video";
    public static final String EXTRAS_CALLID = "callid";
    public static final String EXTRAS_GID = "gid";

    public static void cancel(Context context, int nid) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Does nothing when the notification service is unavailable.
        if (null != nm) nm.cancel(nid);
    }

    /**
     * A silent high-importance channel: the ringtone service plays the ringtone itself.
     */
    public static void createNotificationChannelForService(Context context, GalvoliaCall.CallProperties cp, String channelId) {
        // Notification channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        String name = cp.notify.title;
        // A null or empty title falls back to "Calls" as the channel's name.
        if (TextUtils.isEmpty(name)) name = "Calls";
        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
        // The system keeps the sound settings of a channel that already exists; creating it again
        // with the same id only updates its name.
        channel.setSound(null, null);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
    }
}
