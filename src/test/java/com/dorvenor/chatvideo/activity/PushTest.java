/*
 * Delivers one "is live" data push to CustomFirebaseMessagingService twice, each time with a
 * different process state set through the shadow ActivityManager. When the process is cached, the
 * test reads the notification that was posted. When it is in the foreground, the test reads the
 * banner text in an open MainActivity. Both tests call inFront before push, so the process state
 * is already set when the message is handled.
 */
package com.dorvenor.chatvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.CustomFirebaseMessagingService;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** A "<name> is live" push, as a notification in the background and as a banner in front. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * This is the message's data payload. Both tests expect the text "<name> " + is_live, so the
     * "name" value appears in the notification title and in the banner alike.
     */
    private static final Map<String, String> LIVE_PUSH = Map.of("id", "a1b", "photo", "", "type", "1", "name", "@ana");

    private static void inFront(boolean front) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The list is replaced with a single entry for this app's package, so that entry's
        // importance is the only one the shadow reports.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static void push() {
        // setupService creates the service, and onMessageReceived is then called on it directly
        // instead of going through Firebase delivery.
        Robolectric.setupService(CustomFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("live@fcm").setData(LIVE_PUSH).build());
    }

    @Test
    public void backgroundPushNotifiesOnChatVideo() {
        inFront(false);
        push();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // "a1b" gives 10 + 1 + 11.
        Notification notification = shadowOf(manager).getNotification(22);
        assertEquals("ChatVideo", notification.getChannelId());
        assertEquals("@ana " + app.getString(R.string.is_live), shadowOf(notification).getContentTitle());
        // The content intent is read back through its shadow, so the test checks that a tap on the
        // notification launches SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void foregroundPushShowsBanner() throws Exception {
        // The banner needs a signed-in session and an open MainActivity to show in, so the backend
        // is started and the chat tab is opened before the push.
        BackendServer.start();
        BackendServer.reset();
        TestSession.signIn("push-me", 0, "user");
        MainActivity main = TestSession.openTab(R.id.nav_chat);
        inFront(true);
        push();
        // Runs the main-thread work that the push posted, so the banner has its text before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView banner = main.findViewById(R.id.tv_snackbar_message);
        assertEquals("@ana " + main.getString(R.string.is_live), banner.getText().toString());
    }
}
