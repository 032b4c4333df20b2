/*
 * Decodes a whole image file at full resolution, with no downsampling, so a large image costs all
 * its pixel memory.
 */
package com.galvolia.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageUtils {
    /**
     * Null when the file is missing or not an image.
     */
    public static Bitmap loadBitmap(String path) {
        if (null == path) return null;
        return BitmapFactory.decodeFile(path);
    }
}
