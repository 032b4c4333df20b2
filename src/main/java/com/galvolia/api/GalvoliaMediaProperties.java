/*
 * Holds a crop twice, as the nested CropRect and as the flat cx, cy, cw, ch fields. Nothing here
 * copies one into the other, so the flat fields must be set for the native side.
 */
package com.galvolia.api;

/**
 * Media processing properties of a message; the native side reads the crop as cx, cy, cw, ch.
 */
public class GalvoliaMediaProperties {
    public static class CropRect {
        public int cropX = 0;
        public int cropY = 0;
        public int cropW = 0;
        public int cropH = 0;
    }

    public CropRect cropping = new CropRect();
    public int cx = 0;
    public int cy = 0;
    public int cw = 0;
    public int ch = 0;
}
