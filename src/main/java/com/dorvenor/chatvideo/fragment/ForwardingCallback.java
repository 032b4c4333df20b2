package com.dorvenor.chatvideo.fragment;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

// Reenvía cada callback al objeto guardado en target.
public final class ForwardingCallback implements ActivityResultCallback {

    /**
     * The ChatFragment the result goes to; any other object throws ClassCastException.
     */
    public final Object target;

    public ForwardingCallback(Object target) {
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        // target must be a ChatFragment, and the result must be a Map, as a multiple-permission
        // request returns.
        ChatFragment.handlePermissionsResult((ChatFragment) this.target, (Map) result);
    }
}
