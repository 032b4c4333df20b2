/*
 * Turns wired-plug, Bluetooth headset connection and SCO audio broadcasts into headset changes for
 * one listener, using a single process-wide receiver. start stores the AudioManager and registers
 * once on the application context; stop unregisters, and a later start registers again. The
 * Bluetooth connection state is kept across broadcasts, and while routing is enabled a dropped SCO
 * link is started again.
 */
package com.galvolia.calls.api;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

/**
 * Watches the wired headset and the Bluetooth headset (connection and SCO audio) and tells the
 * listener when a headset comes or goes.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    public interface HeadsetListener {
        void onHeadsetStateChanged(boolean connected, boolean mic);
    }

    private static HeadsetReceiver instance = null;
    private HeadsetListener listener = null;
    private Context context = null;
    private AudioManager audioManager = null;
    private boolean started = false;
    private boolean bluetoothConnected = false;
    private boolean bluetoothRouting = false;

    /**
     * The context argument is not used here; the receiver gets its context in start. Synchronized,
     * so concurrent first calls still share one instance.
     */
    public static synchronized HeadsetReceiver getInstance(Context context) {
        if (null == instance) instance = new HeadsetReceiver();
        return instance;
    }

    public void setListener(HeadsetListener listener) {
        this.listener = listener;
    }

    public void start(Context context, AudioManager audioManager) {
        // Context and AudioManager are replaced on every call, even when already registered, so
        // stop and the SCO restart use the latest ones.
        this.context = context.getApplicationContext();
        this.audioManager = audioManager;
        // The started flag keeps a second start from registering the same receiver twice.
        if (started) return;
        started = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        ContextCompat.registerReceiver(this.context, this, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void stop() {
        if (!started) return;
        started = false;
        // Unregisters on the stored application context, the same one it was registered on.
        context.unregisterReceiver(this);
    }

    public boolean isBluetoothScoOn() {
        return null != audioManager && audioManager.isBluetoothScoOn();
    }

    public boolean isBluetoothConnected() {
        return bluetoothConnected;
    }

    public void setBluetoothRouting(boolean enable) {
        bluetoothRouting = enable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // Each extra is 1 for plugged or with microphone; a missing extra counts as 0, meaning
            // unplugged or no mic.
            boolean plugged = 1 == intent.getIntExtra("state", 0);
            boolean mic = 1 == intent.getIntExtra("microphone", 0);
            if (null != listener) listener.onHeadsetStateChanged(plugged, mic);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            // Connecting and disconnecting are ignored, so the flag and the listener only see
            // settled states.
            if (BluetoothProfile.STATE_CONNECTED == state || BluetoothProfile.STATE_DISCONNECTED == state) {
                bluetoothConnected = BluetoothProfile.STATE_CONNECTED == state;
                // For Bluetooth the microphone is reported present exactly when the headset is
                // connected.
                if (null != listener) listener.onHeadsetStateChanged(bluetoothConnected, bluetoothConnected);
            }
        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            // SCO dropped while Bluetooth routing is wanted: ask for it again.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            // All four conditions must hold; if routing is off or no headset is connected, a
            // dropped link stays dropped.
            if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == state && bluetoothRouting && bluetoothConnected && null != audioManager)
                audioManager.startBluetoothSco();
        }
    }
}
