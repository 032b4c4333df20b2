package androidx.core.app;

import android.app.NotificationChannel;

/**
 * R8 outlined this channel setter out of CustomFirebaseMessagingService: the light of the channel's
 * notifications.
 */
public final class i_2 {

    public static void i(NotificationChannel channel) {
        channel.enableLights(true);
    }
}
