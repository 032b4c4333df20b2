/*
 * A Runnable that asks the native API for one contacts read with the startup flag, on whatever
 * thread runs it.
 */
package com.galvolia.api;

final class StartupContactsReader implements Runnable {
    public StartupContactsReader() {
    }

    public final void run() {
        // Passes no peer, group 0 and marker 0, with the startup flag.
        Galvolia.getNativeApiInstance().read_contact(null, 0, 0, Profile.FLAG_STARTUP);
    }
}
