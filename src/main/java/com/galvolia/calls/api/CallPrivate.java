/*
 * Lets CallManager hold an RtcCall or any other call type behind one method that returns the
 * call's properties.
 */
package com.galvolia.calls.api;

/**
 * A call as the calls package keeps it.
 */
public interface CallPrivate {
    GalvoliaCall.CallProperties getCallProperties();
}
