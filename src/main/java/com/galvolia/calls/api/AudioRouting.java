/*
 * Switches call audio between the speakerphone, Bluetooth SCO and a wired headset through
 * AudioManager, and reports each change to registered listeners. The constructor wires itself to a
 * shared HeadsetReceiver, starts it, and applies the default route. Each public routeTo method
 * changes the AudioManager and then calls updateDeviceStatus, which reads back the real state and
 * reports which device is active. The listener set and the Bluetooth and headset states are
 * static, so every instance shares them.
 */
package com.galvolia.calls.api;

import android.content.Context;
import android.media.AudioManager;
import android.util.ArraySet;
import android.widget.Toast;

import java.util.Set;

public class AudioRouting implements HeadsetReceiver.HeadsetListener {

    /**
     * Device codes passed as the device argument of both listener callbacks.
     */
    public static final int AUDIO_DEVICE_DEFAULT = 0x0;
    public static final int AUDIO_DEVICE_BLUETOOTH = 0x1;
    public static final int AUDIO_DEVICE_SPEAKER = 0x2;
    public static final int AUDIO_DEVICE_HEADSET = 0x3;

    /**
     * Values held by mBluetoothState and mHeadsetState.
     */
    static final int STATE_DEFAULT = 0;
    static final int STATE_ON = 1;
    static final int STATE_OFF = 2;

    public interface AudioRoutingListener {
        void AudioRouting_onDevicePresent(int device, boolean present);

        void AudioRouting_onDeviceActive(int device, boolean active);
    }

    public static String TAG = "AudioRouting";
    public AudioManager mAudioManager = null;
    public Context mContext = null;
    public HeadsetReceiver mHeadsetReceiver = null;
    /**
     * Static, so listeners are shared by every instance; stop() takes out the ones this instance
     * added. A set ignores a listener added twice.
     */
    private static Set<AudioRoutingListener> mListeners = new ArraySet<AudioRoutingListener>();
    private final Set<AudioRoutingListener> mOwnListeners = new ArraySet<AudioRoutingListener>();
    private boolean mDefaultRoutingInUse = true;

    /**
     * Starts ON, so the default route picks a connected Bluetooth headset until
     * routeToBluetooth(false) sets it OFF.
     */
    private static int mBluetoothState = STATE_ON;
    private static int mHeadsetState = STATE_DEFAULT;

    public void setListener(AudioRoutingListener listener) {
        if (null == listener) return;
        mListeners.add(listener);
        mOwnListeners.add(listener);
    }

    public static void notify_device_present(int device, boolean present) {
        for (AudioRoutingListener listener : mListeners) {
            listener.AudioRouting_onDevicePresent(device, present);
        }
    }

    public static void notify_device_active(int device, boolean active) {
        for (AudioRoutingListener listener : mListeners) {
            listener.AudioRouting_onDeviceActive(device, active);
        }
    }

    private void startBluetooth(boolean start) {
        startBluetooth(start, false);
    }

    /**
     * Stopping turns SCO off only if it is on. Starting needs a connected Bluetooth device; if
     * none is connected it returns without notifying, and shows a toast only when force is set.
     * Otherwise listeners are told the requested state even if an AudioManager call threw.
     */
    private void startBluetooth(boolean start, boolean force) {
        try {
            if (!start) {
                if (mHeadsetReceiver.isBluetoothScoOn()) {
                    mAudioManager.setBluetoothScoOn(false);
                    mAudioManager.stopBluetoothSco();
                }
            } else {
                if (!mHeadsetReceiver.isBluetoothConnected()) {
                    if (force) {
                        Toast.makeText(mContext, "No Bluetooth Headset detected", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if (!mHeadsetReceiver.isBluetoothScoOn()) {
                    try {
                        mAudioManager.startBluetoothSco();
                        mAudioManager.setBluetoothScoOn(true);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }

        notify_device_active(AUDIO_DEVICE_BLUETOOTH, start);
    }

    private void startHeadset(boolean start) {
    }

    /**
     * When the speaker is off, the voice-call stream is soloed; turning the speaker on clears the
     * solo. The speakerphone is only toggled when it differs from the request.
     */
    private void startSpeaker(boolean start) {
        try {
            mAudioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, !start);
        } catch (Exception e) {
        }

        try {
            if (start != mAudioManager.isSpeakerphoneOn()) {
                mAudioManager.setSpeakerphoneOn(start);
            }
        } catch (Exception e) {
        }

        notify_device_active(AUDIO_DEVICE_SPEAKER, start);
    }

    /**
     * Turns the speaker off, then uses Bluetooth only if its state is ON and a device is
     * connected; otherwise SCO is stopped.
     */
    private void selectDefaultRouting() {
        startSpeaker(false);
        if (STATE_ON == mBluetoothState && null != mHeadsetReceiver && mHeadsetReceiver.isBluetoothConnected()) {
            startBluetooth(true);
        } else
            startBluetooth(false);
    }

    /**
     * Reports at most one active device, by priority: speaker, then Bluetooth SCO, then wired
     * headset. For example, with the speaker and SCO both on, only the speaker is reported active.
     */
    private void updateDeviceStatus() {
        boolean speakerActive = false, bluetoothActive = false, headsetActive = false;
        if (null != mAudioManager) {
            if (mAudioManager.isSpeakerphoneOn()) {
                speakerActive = true;
            } else if (null != mHeadsetReceiver && mHeadsetReceiver.isBluetoothScoOn()) {
                bluetoothActive = true;
            } else if (mAudioManager.isWiredHeadsetOn()) {
                headsetActive = true;
            }
        }

        notify_device_active(AUDIO_DEVICE_SPEAKER, speakerActive);
        notify_device_active(AUDIO_DEVICE_BLUETOOTH, bluetoothActive);
        notify_device_active(AUDIO_DEVICE_HEADSET, headsetActive);
    }

    @Override
    public void onHeadsetStateChanged(boolean connected, boolean mic) {
        // Presence comes from AudioManager.isWiredHeadsetOn, not from the connected argument.
        notify_device_present(AUDIO_DEVICE_HEADSET, mAudioManager.isWiredHeadsetOn());
        updateDeviceStatus();
    }

    public AudioRouting(Context context, AudioManager audioManager, AudioRoutingListener listener) {
        mContext = context;
        setListener(listener);
        // The receiver must be ready before routeTospeaker(false), because selectDefaultRouting
        // queries it.
        mHeadsetReceiver = HeadsetReceiver.getInstance(context);
        mHeadsetReceiver.setListener(this);
        mAudioManager = audioManager;
        mHeadsetReceiver.start(mContext, mAudioManager);
        routeTospeaker(false);
        // routeTospeaker clears this flag, so it is set again afterwards.
        mDefaultRoutingInUse = true;
    }

    public void stop() {
        mHeadsetReceiver.stop();
        // Removes only the listeners this instance added, leaving those of other instances.
        mListeners.removeAll(mOwnListeners);
    }

    public void routeToBluetooth(boolean enable) {
        mDefaultRoutingInUse = false;

        mHeadsetReceiver.setBluetoothRouting(enable);
        if (!enable) {
            mBluetoothState = (STATE_OFF);
            selectDefaultRouting();
        } else {
            // The state becomes ON even when no device is connected, so later default routing
            // still prefers Bluetooth.
            startBluetooth(true, true);
            mBluetoothState = STATE_ON;
        }

        updateDeviceStatus();
    }

    public void routeToHeadset(boolean enable) {
        mDefaultRoutingInUse = false;

        // When the headset is disabled, the route only changes if Bluetooth is connected.
        // Otherwise it returns without notifying.
        if (!enable) {
            mHeadsetState = (STATE_OFF);

            if (mHeadsetReceiver.isBluetoothConnected()) {
                selectDefaultRouting();
                updateDeviceStatus();
            }
            return;
        }

        // Turns off both SCO and the speaker so the wired headset carries the audio.
        startBluetooth(false);
        if (mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(false);
        }

        mHeadsetState = STATE_ON;
        updateDeviceStatus();
    }

    public void routeTospeaker(boolean enable) {
        mDefaultRoutingInUse = false;

        if (enable) {
            startBluetooth(false);
            startSpeaker(enable);
        } else {
            selectDefaultRouting();
        }

        updateDeviceStatus();
    }
}
