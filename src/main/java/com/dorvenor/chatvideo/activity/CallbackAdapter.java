/*
 * Lets one class act as an activity-result callback, an Android ID callback and a player listener
 * event. Each call forwards to a static handler or listener method, with the stored target cast to
 * the type that call needs.
 */
package com.dorvenor.chatvideo.activity;

import androidx.activity.result.ActivityResultCallback;

import com.dorvenor.chatvideo.utils.AndroidIdHelper;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

import java.util.Map;

// Shared callback that forwards each interface call to the wrapped target object
public final class CallbackAdapter implements ActivityResultCallback,
                                              AndroidIdHelper.AndroidIdCallback,
                                              ListenerSet.Event {
    /**
     * Its runtime type decides which entry point can run: an EventTime for invoke, a MainActivity
     * for onActivityResult, a SplashActivity for onAndroidIdReceived; any other call throws
     * ClassCastException at the cast.
     */
    public final Object target;

    public CallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public final void invoke(Object listener) {
        AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.target;
        ((AnalyticsListener) listener).onDrmKeysRestored(eventTime);
    }

    @Override
    public final void onActivityResult(Object result) {
        MainActivity.onPermissionsResult((MainActivity) this.target, (Map) result);
    }

    @Override
    public final void onAndroidIdReceived(String androidId) {
        SplashActivity.handleAndroidId((SplashActivity) this.target, androidId);
    }
}
