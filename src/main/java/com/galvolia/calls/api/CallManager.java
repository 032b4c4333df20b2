/*
 * Singleton that tracks one active call and its ringing. getInstance creates it and registers it
 * for call events. Galvolia_onCall builds the call properties, makes an RtcCall the active call
 * and starts GalvoliaRingtoneService. Answering, declining or any status report for that call id
 * stops the service. The sound itself is played and stopped by the two Internal methods, which
 * share the ringtone field under the instance lock.
 */
package com.galvolia.calls.api;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.galvolia.api.Galvolia;
import com.galvolia.api.GalvoliaProfile;

/**
 * Keeps the active call: an incoming call (Galvolia_onCall) becomes the active call and rings
 * through GalvoliaRingtoneService until it is answered, declined or its status changes.
 * Registered as a call listener when first asked for.
 */
public class CallManager implements Galvolia.CallListener {

    private static CallManager instance = null;
    private CallPrivate activeCall = null;
    private Ringtone ringtone = null;

    /**
     * Synchronized so that concurrent first callers create and register only one instance.
     */
    public static synchronized CallManager getInstance() {
        if (null == instance) {
            instance = new CallManager();
            Galvolia.addListener(instance);
        }
        return instance;
    }

    public static Context getAppContext() {
        return Galvolia.getAppContext();
    }

    public Icon getIcon() {
        Context c = getAppContext();
        return Icon.createWithResource(c, c.getApplicationInfo().icon);
    }

    public Object getActiveCall() {
        return activeCall;
    }

    public GalvoliaCall.CallProperties getActiveCallProperties() {
        return null == activeCall ? null : activeCall.getCallProperties();
    }

    public GalvoliaCall.CallProperties getActiveCallProperties(long callid) {
        GalvoliaCall.CallProperties cp = getActiveCallProperties();
        // Returns null when there is no active call or the id differs, so the stop calls below
        // then receive null properties.
        if (null == cp || cp.callid != callid) return null;
        return cp;
    }

    public void answerIncoming(Context context, long callid, boolean video, boolean autoanswer, boolean waiting) {
        GalvoliaRingtoneService.stop(context, getActiveCallProperties(callid));
        // Answering leaves the active call set; only hangupIncoming clears it.
        Galvolia.answer(callid, video, video);
    }

    public void hangupIncoming(long callid, boolean waiting) {
        GalvoliaRingtoneService.stop(getAppContext(), getActiveCallProperties(callid));
        Galvolia.hangup(callid, false);
        // The active call is cleared only when the declined id is the active one.
        if (null != getActiveCallProperties(callid)) activeCall = null;
    }

    public synchronized void playIncomingNotificationInternal(GalvoliaCall.CallProperties cp) {
        // Only one ringtone plays at a time: a second request while one rings does nothing.
        if (null == cp || null != ringtone) return;
        Context c = getAppContext();
        if (null == cp.notify.ringtoneUri)
            cp.notify.ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(c, RingtoneManager.TYPE_RINGTONE);
        // With no ringtone, given or default, nothing plays.
        if (null == cp.notify.ringtoneUri) return;
        ringtone = RingtoneManager.getRingtone(c, cp.notify.ringtoneUri);
        if (null != ringtone) ringtone.play();
    }

    public synchronized void stopIncomingNotificationInternal(GalvoliaCall.CallProperties cp) {
        // cp is ignored; this stops whatever ringtone this manager is playing.
        if (null == ringtone) return;
        ringtone.stop();
        ringtone = null;
    }

    @Override
    public boolean Galvolia_onCall(long callid, long groupid, GalvoliaProfile userProfile, int videoCall) {
        // Only bit 0x2 of videoCall decides video: 3 gives a video call, 1 does not.
        GalvoliaCall.CallProperties cp = GalvoliaCall.getInstance().createCallProperties(0 != (videoCall & 0x2));
        cp.callid = callid;
        cp.user = userProfile;
        // A new incoming call replaces any earlier active call.
        activeCall = new RtcCall(cp);
        GalvoliaRingtoneService.start(getAppContext(), cp);
        return true;
    }

    @Override
    public boolean Galvolia_onCallStatus(long callid, long groupid, int status, long value, long connectedTime,
                                         long elapsedTime, String peer) {
        GalvoliaCall.CallProperties cp = getActiveCallProperties(callid);
        // Any status for the active call stops the ringing, whatever the status value is.
        if (null != cp) GalvoliaRingtoneService.stop(getAppContext(), cp);
        return true;
    }

    @Override
    public void Galvolia_onCallServer(int type, String url, String username, String password) {
    }
}
