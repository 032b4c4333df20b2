/*
 * Rings for an incoming call, using a foreground service on Android versions at or above the
 * threshold that GalvoliaCall reports and calling CallManager directly below it. start binds to
 * the service with BIND_AUTO_CREATE and falls back to startForegroundService if binding throws.
 * onCreate builds the ongoing notification only on that fallback path, when no binding object is
 * held. A START intent links the service to the call's properties and starts ringing, while STOP,
 * unbind and destroy each ask CallManager to stop ringing. stop either stops the service recorded
 * on the call properties or sends a stop intent, then tells the binding object to stop.
 */
package com.galvolia.calls.api;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galvolia.api.Galvolia;
import com.galvolia.api.GalvoliaProfile;

public class GalvoliaRingtoneService extends GalvoliaServiceBase implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    private final IBinder musicBind = new RingtoneServiceBinder();
    private static final int NOTIFY_ID = 1;
    private static int ONGOING_NOTIFICATION_ID = 101;
    public final static String STOP = "stop";
    public final static String START = "start";
    /**
     * Set by startBind; when it is non-null, onCreate takes it to mean the service came up through
     * binding rather than through a foreground start.
     */
    private static GalvoliaServiceConnection galvoliaServiceConnection;

    public static void start(Context context, GalvoliaCall.CallProperties cp) {
        int v = Build.VERSION.SDK_INT;
        // Below the foreground-service threshold CallManager plays the ringing itself and no
        // service is involved.
        if(v < GalvoliaCall.getInstance().getMinimumVersionForForegroundService()) {
            CallManager.getInstance().playIncomingNotificationInternal(cp);
            return;
        }

        startBind(context, cp.callid);
    }

    // binds to the service, falls back to starting it as a foreground service if binding fails
    @TargetApi(Build.VERSION_CODES.O)
    private static void startBind(Context context, long callid) {
        Intent serviceIntent = new Intent(context, GalvoliaRingtoneService.class);
        serviceIntent.setAction(START);
        serviceIntent.putExtra("callid", callid);
        try {
            galvoliaServiceConnection = new GalvoliaServiceConnection();
            galvoliaServiceConnection.setContext(context, serviceIntent);
            context.bindService(serviceIntent, galvoliaServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            galvoliaServiceConnection = null;
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }

    public static void stop(Context context, GalvoliaCall.CallProperties cp) {
        // A null argument falls back to the active call, and with no active call there is nothing
        // to stop.
        if(null == cp)
            cp = CallManager.getInstance().getActiveCallProperties();

        if(null == cp)
            return;

        int v = Build.VERSION.SDK_INT;
        if(v < GalvoliaCall.getInstance().getMinimumVersionForForegroundService()) {
            CallManager.getInstance().stopIncomingNotificationInternal(cp);
            return;
        }

        // If onStartCommand has recorded this service on the call's notify properties, it stops
        // itself directly; otherwise a STOP intent carrying the call id goes to stopService.
        if(null != cp.notify.service) {
            cp.notify.service.stopSelf();
        } else {
            Intent serviceIntent = new Intent(context, GalvoliaRingtoneService.class);
            serviceIntent.putExtra("callid", cp.callid);
            serviceIntent.setAction(STOP);
            context.stopService(serviceIntent);
        }

        if(null != galvoliaServiceConnection) {
            galvoliaServiceConnection.stop();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void createNotification() {
        // With no active call, placeholder properties are built whose user name is the default UI
        // title, or the app name when that title is empty, so the notification still has a title.
        CallPrivate cp = (CallPrivate) CallManager.getInstance().getActiveCall();
        GalvoliaCall.CallProperties callProperties = null;
        if(null != cp) {
            callProperties = cp.getCallProperties();
        } else {
            callProperties = GalvoliaCall.getInstance().createCallProperties(true);
            callProperties.user = new GalvoliaProfile();
            String name = GalvoliaCall.getInstance().mDefaultUiProperies.title;
            if(TextUtils.isEmpty(name))
                name  = Galvolia.getAppName();

            callProperties.user.setName(name);
        }

        // Kept so that onUnbind and onDestroy can stop ringing for this call even if no START
        // intent ever arrives.
        mCp = callProperties;

        // A call without its own ringtone URI falls back to the device's default ringtone.
        if(null == callProperties.notify.ringtoneUri)
            callProperties.notify.ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);

        // The channel is created before the builder that names it; building with a channel id
        // needs API 26.
        CallNotify.createNotificationChannelForService(this, callProperties, callProperties.notify.channelIdForRingtone);

        Notification.Builder notificationBuilder = new Notification.Builder(this,
                callProperties.notify.channelIdForRingtone);

        // The title falls back to the caller's name or address, and the content text is set only
        // when an incoming-call text is present.
        String t = callProperties.notify.title;
        if(TextUtils.isEmpty(t))
            t = callProperties.user.getNameOrAddress();

        notificationBuilder.setContentTitle(t);
        if(!TextUtils.isEmpty(callProperties.notify.incomingCall))
            notificationBuilder.setContentText(callProperties.notify.incomingCall);

        notificationBuilder.setSmallIcon(callProperties.notify.icon);

        // Stored statically so that the START path of onStartCommand can pass the same
        // notification to startForeground.
        notification = notificationBuilder.build();
        startForeground(ONGOING_NOTIFICATION_ID, notification);
    }

    @Override
    public void onServiceStartFailed() {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) { }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    public class RingtoneServiceBinder extends Binder {
        public GalvoliaRingtoneService getService() {
            return GalvoliaRingtoneService.this;
        }
    }

    private GalvoliaCall.CallProperties mCp = null;
    private static Notification notification;
    private static RtcCall mCall;
    /**
     * Id of the call from the last START intent, compared against the id of a STOP intent.
     */
    private long mCallId = 0;

    // Notification
    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onCreate() {
        super.onCreate();
        if(null == galvoliaServiceConnection) {
            createNotification();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding stops ringing for the remembered call, and returning false means onRebind will
        // not be called.
        CallManager.getInstance().stopIncomingNotificationInternal(mCp);
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, and no call to ring for.
        if(null == intent) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String input = intent.getStringExtra("inputExtra");
        long callid = intent.getLongExtra("callid", 0);
        // The call is looked up by the id in the intent, and an intent without an id reads as 0.
        GalvoliaCall.CallProperties cp = CallManager.getInstance().getActiveCallProperties(callid);

        String action = intent.getAction();
        if(START.equals(action)) {
            // A START for a call that no longer exists leaves the foreground and stops the service
            // without ringing.
            if(null == cp) {
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }

            // Recording this service on the call lets stop() end it with stopSelf instead of
            // sending an intent.
            cp.notify.service = this;
            mCp = cp;
            mCallId = callid;

            startForeground(ONGOING_NOTIFICATION_ID, notification);

            // Ringing starts only after the service is in the foreground.
            CallManager.getInstance().playIncomingNotificationInternal(mCp);
            return START_STICKY;
        } else if(STOP.equals(action)) {
            // A STOP without an id (0) or with the current call's id stops ringing; for example,
            // with mCallId 42 a STOP for call 7 is ignored.
            if(0 == callid || callid == mCallId)
                CallManager.getInstance().stopIncomingNotificationInternal(mCp);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Leaving the foreground removes the ongoing notification, then ringing for the remembered
        // call is stopped.
        stopForeground(true);
        CallManager.getInstance().stopIncomingNotificationInternal(mCp);
    }
}
