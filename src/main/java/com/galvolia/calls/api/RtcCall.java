/*
 * Holds the call properties given at construction and returns that same object from the
 * CallPrivate getter; it is never replaced.
 */
package com.galvolia.calls.api;

/**
 * One call: its properties (media is the native engine's).
 */
public class RtcCall implements CallPrivate {
    private final GalvoliaCall.CallProperties properties;

    public RtcCall(GalvoliaCall.CallProperties properties) {
        this.properties = properties;
    }

    @Override
    public GalvoliaCall.CallProperties getCallProperties() {
        return properties;
    }
}
