/*
 * A lifecycle adapter that maps ON_START to Galvolia.onMoveToForeground and ON_STOP to
 * onMoveToBackground, and ignores onAny passes and all other events. When a MethodCallsLogger is
 * given, each call runs only if approveCall accepts it.
 */
package com.galvolia.api;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class Galvolia_LifecycleAdapter implements GeneratedAdapter {

    final Galvolia galvolia;

    public Galvolia_LifecycleAdapter(Galvolia galvolia) {
        this.galvolia = galvolia;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                galvolia.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                galvolia.onMoveToBackground();
            }
            return;
        }
    }
}
