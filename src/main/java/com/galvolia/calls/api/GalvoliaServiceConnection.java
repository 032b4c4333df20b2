/*
 * Binds to a GalvoliaServiceBase and, once its binder arrives, has the service build its
 * notification and then starts it as a foreground service with the stored intent. setContext must
 * run before binding, because onServiceConnected and stop both use the context and intent it
 * stores. The bound flag lets stop unbind only while a connection is held.
 */
package com.galvolia.calls.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * Once bound, starts the service in the foreground with its intent and has it post its
 * notification; stop() unbinds.
 */
public class GalvoliaServiceConnection implements ServiceConnection {
    private Context context = null;
    private Intent intent = null;
    private boolean bound = false;

    public void setContext(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        bound = true;
        // The binder must be the service's LocalBinder; any other binder throws ClassCastException
        // here, outside the try.
        GalvoliaServiceBase service = ((GalvoliaServiceBase.LocalBinder) binder).getService();
        try {
            service.createNotification();
            ContextCompat.startForegroundService(context, intent);
        } catch (RuntimeException e) {
            // A runtime failure in either step is handed to the service rather than thrown to the
            // caller.
            service.onServiceStartFailed();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
    }

    public void stop() {
        if (!bound) return;
        bound = false;
        context.unbindService(this);
    }
}
