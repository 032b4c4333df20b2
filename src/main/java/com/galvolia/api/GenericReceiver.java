/*
 * Listens for screen-off, screen-on and unlock broadcasts through a receiver that init registers
 * at runtime. Every broadcast first calls Galvolia.checkConnectionStatus. An unlock then calls
 * Galvolia.reconnectIfForeground, and screen-on calls reconnectIfForeground2.
 */
package com.galvolia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class GenericReceiver extends BroadcastReceiver {

    /**
     * Screen on and off broadcasts reach only receivers registered in code, which is why
     * registration happens here. Each call registers one more instance, so calling it twice
     * delivers every event twice.
     */
    public static void init(Context context) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        context.registerReceiver(new GenericReceiver(), filter);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Galvolia.checkConnectionStatus();
        intent.getAction();

        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                intent.getAction();
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                intent.getAction();
            /* user unlocked the device */
            Galvolia.reconnectIfForeground();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            /* screen turned on */
                intent.getAction();
            Galvolia.reconnectIfForeground2();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                intent.getAction();
        }
    }

}
