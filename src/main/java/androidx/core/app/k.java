package androidx.core.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * R8 outlined this helper out of CustomFirebaseMessagingService, with its constant arguments folded
 * in: the channel its "X is live" notifications are posted on (id "ChatVideo", high importance to
 * match the builder's PRIORITY_HIGH).
 */
public final class k {

    public static NotificationChannel c() {
        return new NotificationChannel("ChatVideo", "ChatVideo", NotificationManager.IMPORTANCE_HIGH);
    }
}
