/*
 * An Android service that returns itself through a local binder, holds a static Galvolia reference
 * set by setApi, and asks to be kept running. onStartCommand returns START_STICKY, and onDestroy
 * uses AlarmManager to schedule the stored restart intent as a broadcast two seconds later. Any
 * exception from that scheduling is swallowed, so destruction always completes.
 */
package com.galvolia.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

public class GalvoliaService extends Service {

    private final IBinder mBinder = new LocalBinder();

    private PendingIntent mAlarmIntent;
    private static Intent mRestartIntent;
    private AlarmManager mAlarmManager;

    /**
     * Static, so getApi works without binding and the reference outlives any single service
     * instance.
     */
    private static Galvolia mApi = null;
    public static final String TAG = "GalvoliaService";

    public static Galvolia getApi() {
        return mApi;
    }
    public static void setRestartIntent(Intent i) {mRestartIntent = i;}

    public static final class RestartReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            intent.getExtras();
        }
    }


    public final class LocalBinder extends Binder {
        public final GalvoliaService getService() {
            return GalvoliaService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            int flags = 0;
            // From Android 12 (S) onward a PendingIntent must declare whether it is mutable, so
            // FLAG_IMMUTABLE is set there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent ai = PendingIntent.getBroadcast(this, 0, mRestartIntent, flags);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at wall-clock time even if the device is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, ai);

        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void setApi(Galvolia api) {
        mApi = api;
    }

}
