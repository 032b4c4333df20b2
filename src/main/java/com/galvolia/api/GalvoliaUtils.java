/*
 * Static helpers for loading and scaling bitmaps through BitmapScaler, converting bytes, guessing
 * a file type from its name and comparing strings null-aware. It also holds SequentialReader,
 * which returns strings, byte arrays and longs from three arrays in order. The bitmap helpers turn
 * cropToScale into crop or fit mode before delegating.
 */
package com.galvolia.api;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.net.URLConnection;

public class GalvoliaUtils {

    public final static String TAG = "GalvoliaUtils";


    /**
     * Keeps a separate cursor for each array; reading past the end or from a null array gives null
     * for strings and bytes and 0 for longs rather than throwing.
     */
    public final static class SequentialReader {
        public SequentialReader(String[] s, byte[][] b, long[] l) {
            strings = s;
            byteArrays = b;
            longs = l;
        };

        private int longIndex = 0;
        private int byteIndex = 0;
        private int stringIndex = 0;

        private long[] longs = null;
        private byte[][] byteArrays = null;
        String[] strings = null;

        private String nextString() {
            if(null == strings || stringIndex >= strings.length) return null;
            return strings[stringIndex++];
        }

        public final long nextLong(long unused) {
            if(null == longs || longIndex >=longs.length) return 0;
            return longs[longIndex++];
        }

        public final byte[] nextBytes() {
            if(null == byteArrays || byteIndex >= byteArrays.length) return null;
            return byteArrays[byteIndex++];
        }

        public final String[] getStrings() { return strings;}

    }
    public static Bitmap loadBitmapFromFile(String src, int w, int h, boolean cropToScale) {
        int mode = (cropToScale)? BitmapScaler.ScaleMode.MODE_CROP:BitmapScaler.ScaleMode.MODE_FIT;
        return BitmapScaler.decodeFileScaledWithMode(src, w, h, 0, mode, null);
    }

    public static Bitmap loadBitmapFromFile(String src, int maxWidthHeight, boolean cropToScale) {
        int mode = (cropToScale)? BitmapScaler.ScaleMode.MODE_CROP:BitmapScaler.ScaleMode.MODE_FIT;
        return BitmapScaler.decodeFileScaledWithMode(src, 0, 0, maxWidthHeight, mode, null);
    }

    /**
     * Decodes as UTF-8; null input or a decoding exception gives null.
     */
    public static String byteToString(byte[] bytes) {
        if(null == bytes) return null;
        try {
            return new String( bytes, "UTF-8" );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Little-endian: byte i is shifted left by 8*i, so {0x01, 0x02} gives 0x0201 = 513. For longer
     * arrays the int shift count wraps modulo 32, so a fifth byte lands at the lowest position.
     */
    public static int bytesToInt(byte[] bytes) {
        if(null == bytes) return 0;
        int count = 0;
        for (int i=0; i<bytes.length; i++){
            count += (bytes[i] & 0xFF) << (8 * i);
        }
        return count;
    }

    /**
     * Works from the MIME type guessed from the name's extension; only types beginning with image,
     * video or audio map to media types, and a null guess gives TYPE_OTHER.
     */
    public static int getFileType(String file) {
        String ct = URLConnection.guessContentTypeFromName(file);

        if(null != ct) {
            if (0 == ct.indexOf("image"))
                return  GalvoliaMessage.TYPE_IMAGE;

            if(0 == ct.indexOf("video"))
                return GalvoliaMessage.TYPE_VIDEO;


            if(0 == ct.indexOf("audio"))
                return GalvoliaMessage.TYPE_AUDIO;

        }

        return GalvoliaMessage.TYPE_OTHER;
    }

    public static Drawable getRoundImageDrawable(Bitmap b)
    {
        if(null == b) return null;

        return new RoundImageDrawable(b);
    }

    /**
     * Decodes twice. The first pass, with inJustDecodeBounds, only fills outWidth and outHeight,
     * and computeSampleSize uses them to pick inSampleSize, so the second pass downsamples a large
     * resource while loading it.
     */
    public static Bitmap loadBitmapFromResource(Resources res, int id, int w, int h, boolean cropToScale) {
        int mode = (cropToScale)? BitmapScaler.ScaleMode.MODE_CROP:BitmapScaler.ScaleMode.MODE_FIT;

        final BitmapFactory.Options  options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeResource(res, id, options);

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = BitmapScaler.computeSampleSize(options.outWidth, options.outHeight, w, h, mode);

        return BitmapFactory.decodeResource(res, id, options);
    }

    /**
     * Scales so the longer side becomes maxSize: 2000x1000 with maxSize 500 gives a ratio of 0.25
     * and 500x250. A ratio of 0.999 or more means no shrink, so fit mode returns the same bitmap
     * while crop mode still passes through BitmapScaler at the original size.
     */
    public static Bitmap scaleBitmap(Bitmap b, int maxSize, boolean cropToScale) {
        int mode = (cropToScale)? BitmapScaler.ScaleMode.MODE_CROP:BitmapScaler.ScaleMode.MODE_FIT;

        int h = b.getHeight();
        int w = b.getWidth();

        int s = (h > w)?h:w;

        float ratio = (float)maxSize / (float)s;

        if(ratio < 0.999) {
            // Compound assignment truncates toward zero, so 333 * 0.5 gives 166.
            w *= ratio;
            h *= ratio;
        } else if(mode == BitmapScaler.ScaleMode.MODE_FIT) {
            return b;
        }

        Bitmap sb = BitmapScaler.scaleBitmap(b, w, h, mode, null);
        return sb;
    }

    /**
     * Null and empty count as equal, so null against "" is unchanged, while empty against
     * non-empty is a change. With caseNS set, "Ab" against "aB" is unchanged.
     */
    public static boolean stringChanged(String s1, String s2, boolean caseNS) {
        boolean empty1 = TextUtils.isEmpty(s1);
        boolean empty2 = TextUtils.isEmpty(s2);
        if(empty1 != empty2) return true;
        if(empty1 && empty2) return false;

        if(empty1) s1 = "";
        if(empty2) s2 = "";

        if(caseNS) {
            if(!s1.equalsIgnoreCase(s2)) return true;
        } else {
            if(!s1.equals(s2)) return true;
        }

        return false;
    }


}
