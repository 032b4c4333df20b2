/*
 * Base for bound services. It returns itself through a LocalBinder, so a client in the same
 * process can call the abstract createNotification and onServiceStartFailed directly.
 */
package com.galvolia.calls.api;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Base of the foreground services: GalvoliaServiceConnection binds, then makes the service
 * foreground through createNotification, or reports onServiceStartFailed.
 */
public abstract class GalvoliaServiceBase extends Service {
    public abstract void createNotification();

    public abstract void onServiceStartFailed();

    public class LocalBinder extends Binder {
        public GalvoliaServiceBase getService() {
            // Returns the enclosing service object itself. There is no IPC, so this only works for
            // clients in the same process.
            return GalvoliaServiceBase.this;
        }
    }

    /**
     * One binder per service instance, returned for every bind.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
