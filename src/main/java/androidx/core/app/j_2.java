package androidx.core.app;

import android.app.NotificationChannel;

/**
 * R8 outlined this channel setter out of CustomFirebaseMessagingService: the vibration of the
 * channel's notifications.
 */
public final class j_2 {

    public static void g(NotificationChannel channel) {
        channel.enableVibration(true);
    }
}
