/*
 * Handles a broadcast sent from an incoming-call notification action. It dismisses the
 * notification by its id, reads the call flags from the extras, and then either answers or hangs
 * up the call through CallManager. A broadcast carrying a positive group call id is ignored once
 * its notification is cancelled.
 */
package com.galvolia.calls.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GalvoliaCallsReceiver extends BroadcastReceiver {
    private static final String TAG = "CallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int nid = intent.getIntExtra(CallNotify.EXTRAS_NID, 0);
        String action = intent.getAction();

        // The notification is cancelled before the group check, so a group call's notification is
        // still dismissed even though no answer or hangup follows.
        CallNotify.cancel(CallManager.getAppContext(), intent.getIntExtra(CallNotify.EXTRAS_NID, 0));

        boolean answered = intent.getBooleanExtra("answer", false);
        boolean autoanswer = intent.getBooleanExtra(CallNotify.EXTRAS_AUTOANSWER, false);
        boolean waiting = intent.getBooleanExtra(CallNotify.EXTRAS_WAITING, false);
        boolean video = intent.getBooleanExtra(CallNotify.EXTRAS_VIDEO, false);

        long callid = intent.getLongExtra(CallNotify.EXTRAS_CALLID, 0);
        long groupCallId = intent.getLongExtra(CallNotify.EXTRAS_GID, 0);
        if(groupCallId > 0)
            return;

        if(answered)
            CallManager.getInstance().answerIncoming(context, callid, video, autoanswer, waiting);
        else
            CallManager.getInstance().hangupIncoming(callid, waiting);
    }
}
