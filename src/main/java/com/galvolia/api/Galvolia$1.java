package com.galvolia.api;

final class Galvolia$1 implements Runnable {
    public Galvolia$1() {
    }

    public final void run() {
        // Passes no peer, group 0 and marker 0; 67108864 equals 1 << 26.
        Galvolia.getNativeApiInstance().read_contact(null, 0, 0, 67108864L);
    }
}
