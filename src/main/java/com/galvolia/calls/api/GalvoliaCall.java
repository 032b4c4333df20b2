/*
 * The process-wide calls object, reached through getInstance, plus the value types the call code
 * shares. CallManager gets CallProperties from createCallProperties, and each carries its own
 * NotifyProperties with the ringtone URI, channel id and texts for the ringing notification.
 * UiProperties and UiButtonProperties configure the call screen, and the participant interfaces
 * describe group-call members. The instance creates a main-thread Handler and a default thumbnail
 * on first use and keeps both.
 */
package com.galvolia.calls.api;

import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.galvolia.api.GalvoliaProfile;
import com.galvolia.api.Profile;

/**
 * The calls facade: call and notification properties, UI properties, and the group-call
 * participant types the call UI works with.
 */
public class GalvoliaCall {

    private static GalvoliaCall instance = null;
    private Handler uiHandler = null;
    private Bitmap defaultThumbnail = null;

    /**
     * Synchronized lazy creation, so every caller gets the same instance.
     */
    public static synchronized GalvoliaCall getInstance() {
        if (null == instance) instance = new GalvoliaCall();
        return instance;
    }

    /**
     * Incoming-call notification of one call; service is the ringtone service while it rings.
     */
    public static class NotifyProperties {
        public Service service = null;
        public Uri ringtoneUri = null;
        /**
         * The default channel id; CallNotify creates a channel under whatever id it is given.
         */
        public String channelIdForRingtone = "galvolia_calls";
        public String title = null;
        public String incomingCall = "Incoming call";
        public int icon = android.R.drawable.sym_call_incoming;
    }

    public static class CallProperties {
        public long callid = 0;
        public boolean video = false;
        public GalvoliaProfile user = null;
        /**
         * Each CallProperties gets its own NotifyProperties, so a ringtone URI stored for one call
         * doesn't carry over to the next.
         */
        public NotifyProperties notify = new NotifyProperties();

        public CallProperties(boolean video) {
            this.video = video;
        }
    }

    public static class UiProperties {
        public String title = null;
    }

    public static class UiButtonProperties {
        public static class State {
            /**
             * A color of 0 is fully transparent in ARGB, so an unset state draws no background or
             * stroke color.
             */
            public int backgroundColor = 0;
            public int strokeWidth = 0;
            public int strokeColor = 0;
        }

        public State normal = new State();
        public State infocus = new State();
    }

    public interface GalvoliaParticipant {
        void hangup();
        void mute(boolean audio, boolean video, boolean on);
        void setFullscreen(boolean fullscreen);
        boolean isFullscreen();
        boolean isMe();
        String getAddress();
        String getName();
        boolean isVideoCall();
        boolean hasVideo();
        void setVideoView(GalvoliaVideoView view);
        int getVideoSource();
        boolean getMuteStatus(boolean video);
        boolean isTalking();
        GalvoliaParticipantAdmin getAdmin();
        Object getUserData();
        void setUserData(Object data);
        Profile getProfile();
    }

    public interface GalvoliaParticipantAdmin {
        void hangup();
        void mute(boolean audio, boolean video, boolean on);
    }

    public interface GalvoliaGroupCall {
        boolean hasAdminPermissions(boolean refresh);
    }

    public UiProperties mDefaultUiProperies = new UiProperties();

    /**
     * Ringing goes through a foreground service from Android O (26), where background starts are
     * limited.
     */
    public int getMinimumVersionForForegroundService() {
        // A fixed API level for callers to compare with Build.VERSION.SDK_INT.
        return Build.VERSION_CODES.O;
    }

    public CallProperties createCallProperties(boolean video) {
        return new CallProperties(video);
    }

    public UiButtonProperties createUiButtonProperties() {
        return new UiButtonProperties();
    }

    public synchronized Handler getUiHandle() {
        // Bound to the main looper, so anything posted runs on the UI thread, whichever thread
        // asked.
        if (null == uiHandler) uiHandler = new Handler(Looper.getMainLooper());
        return uiHandler;
    }

    /**
     * A plain grey square for participants without a picture.
     */
    public synchronized Bitmap getDefaultThumbnail(Context context) {
        if (null == defaultThumbnail) {
            // Created once and handed to every caller, so callers must not recycle or draw into
            // it.
            defaultThumbnail = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            defaultThumbnail.eraseColor(0xff9e9e9e);
        }
        return defaultThumbnail;
    }
}
