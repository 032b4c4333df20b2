/*
 * Public mutable record describing one file: type, location, name, MIME type, size, transfer
 * progress and mode, and flag words, all zero or null until set.
 */
package com.galvolia.api;

public class GalvoliaFile {
    public int type = 0;
    public int subtype = 0;
    public String url = null;
    public String path = null;
    public String name = null;
    public String mimeType = null;
    public long size = 0;
    public int progress = 0;
    public int source = 0;
    public int transferMode = 0;

    public long flags = 0;

    public long localflags = 0;

    private static void noop() {
    }
}
