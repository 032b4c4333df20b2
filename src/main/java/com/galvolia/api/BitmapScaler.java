/*
 * Resizes Android bitmaps into a target box, either cropping to fill it or fitting inside it. File
 * decoding runs two BitmapFactory passes. A bounds-only pass reads the source size,
 * computeSampleSize picks an integer subsampling factor for the pixel pass, and scaleBitmap
 * redraws the result at its final size. getCropRect picks the source region to draw and getFitRect
 * the output size, and each acts only in its own mode. An optional ImageInfo collects sizes along
 * the way.
 */
package com.galvolia.api;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

final public class BitmapScaler {



    // Scaler options
    public static final class ScaleMode  {
        public static final int MODE_CROP = 1;
        public static final int MODE_FIT = 2;
        private static final int[] VALUES = {MODE_CROP, MODE_FIT};

        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Filled as an out-parameter: decoding stores the source size and MIME type with scaled false,
     * and scaleBitmap then overwrites the size with its target.
     */
    public static final class ImageInfo {
        public ImageInfo() {
            width = 0;
            height = 0;
            mimeType = null;
            scaled = false;
        }
        public int width; // width of the image
        public int height; // height of the image
        public String mimeType;
        public boolean scaled;
    }

    /**
     * Divides along the limiting axis, which is the relatively wider side in fit mode and the
     * other side otherwise. Truncation keeps the decode at least the target size on that axis.
     * Example, 4000x3000 into 800x800: fit gives 4000/800 = 5 and crop gives 3000/800 = 3. A
     * target larger than the source yields 0, which BitmapFactory treats as 1. Target sides must
     * be non-zero.
     */
    public static int computeSampleSize(int origWidth, int origHeight, int dstWidth, int dstHeight, int scaleMode) {

        float ratio = (float)origWidth / origHeight;
        float dstRatio = (float)dstWidth/ dstHeight;
        int reducedsize = 1;

        if(scaleMode == ScaleMode.MODE_FIT) {
            if(ratio > dstRatio) {
                reducedsize = origWidth/dstWidth;
            } else {
                reducedsize = origHeight/dstHeight;
            }
        } else {
            if(ratio > dstRatio) {
                reducedsize = origHeight/dstHeight;
            } else {
                reducedsize = origWidth/dstWidth;
            }
        }
        return reducedsize;
    }

    /**
     * The first call only fills outWidth and outHeight; the second decodes subsampled pixels, with
     * no exact resize afterwards.
     */
    public static Bitmap decodeResourceScaled(Resources res, int resourceId, int dstWidth, int dstHeight, int scaleMode) {

        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeResource(res, resourceId, options);

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scaleMode);
        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    /**
     * Crop mode outputs exactly dstWidth x dstHeight from a centred source window. Fit mode draws
     * the whole source into the largest box of the same aspect, so one side can be smaller. Either
     * way, ii gets the requested size.
     */
    public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight, int scaleMode, ImageInfo ii) {
        if (src == null) return null;

        if(null != ii) {
            ii.height = dstHeight;
            ii.width = dstWidth;
            ii.scaled = true;
        }
        Rect sr = getCropRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scaleMode);
        Rect dr = getFitRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scaleMode);

        Bitmap bitmap = Bitmap.createBitmap(dr.width(), dr.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(src, sr, dr, paint);
        return bitmap;
    }


    /**
     * Example, 2000x1000 with maxSize 500: t = 0.25, giving 500x250. Unlike scaleBitmap, src must
     * not be null here.
     */
    public static Bitmap scaleBitmapToFit(Bitmap src, int maxSize, int scaleMode, ImageInfo ii) {
        int h = src.getHeight();
        int w = src.getWidth();

        float t = 0;
        int max = (h > w)?h:w;
        t = (float)maxSize / max;

        // A factor of at least 0.999 counts as already fitting: fit mode returns src itself, and
        // any other mode redraws it at its own size.
        if(t < 0.999) {
            h *= t;
            w *= t;
        } else if (scaleMode == ScaleMode.MODE_FIT) {
            // already fits: ii records its own size, unscaled
            if(null != ii) {
                ii.height = h;
                ii.width = w;
                ii.scaled = false;
            }
            return src;
        }

        return scaleBitmap(src, w, h, scaleMode, ii);
    }

    /**
     * A positive maxSize replaces the target with the source scaled to that longest side. Example,
     * 4000x3000 with maxSize 1000: the target becomes 1000x750, the sample size is 4, and the
     * decode is then redrawn at 1000x750. Returns null when the bounds pass finds no image.
     */
    public static Bitmap decodeFileScaledWithMode(String fileName, int dstWidth, int dstHeight, int maxSize, int scaleMode, ImageInfo ii) {

        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Exceptions here are swallowed, and the size check below then rejects the file.
        try {
        BitmapFactory.decodeFile(fileName, options);
        } catch (Exception e) {
            e.getMessage();
        }

        if(options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        if(null != ii) {
            ii.height = options.outHeight;
            ii.width = options.outWidth;
            ii.mimeType = options.outMimeType;
            ii.scaled = false;
        }
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Set for a source already within maxSize in fit mode. It is then decoded with sample size
        // 1 and returned directly, with ii left unscaled.
        boolean fitted = false;
        float t = 0;

        if(maxSize > 0) {

            int max = (options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;
            t = (float) maxSize / max;

            if (t < 0.999) {
                dstHeight = (int) (options.outHeight * t);
                dstWidth = (int) (options.outWidth * t);

            } else if (scaleMode == ScaleMode.MODE_FIT) {
                // already fits, the decoded bitmap is used as is
                dstHeight = options.outHeight;
                dstWidth = options.outWidth;
                fitted = true;
            } else {
                dstHeight = options.outHeight;
                dstWidth = options.outWidth;
            }
        }

        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scaleMode);
        Bitmap ret = BitmapFactory.decodeFile(fileName, options);

        if(fitted) return ret;
        return scaleBitmap(ret, dstWidth, dstHeight, scaleMode, ii);
    }

    public static Bitmap decodeFileScaled(String fileName, int dstWidth, int dstHeight, int scaleMode, ImageInfo ii) {
        return decodeFileScaledWithMode(fileName, dstWidth, dstHeight, 0, scaleMode, ii);
    }

    /**
     * maxSize must be positive, because the zero box is only replaced when it is.
     */
    public static Bitmap decodeFileMaxSize(String fileName, int maxSize, int scaleMode, ImageInfo ii) {
        return decodeFileScaledWithMode(fileName, 0, 0, maxSize, scaleMode, ii);
    }


    /**
     * Crop example, 400x200 into 100x100: a = 2 > b = 1, l = 200 and offx = 100, giving Rect(100,
     * 0, 300, 200). Other modes draw the whole source.
     */
    private static Rect getCropRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,  int scaleMode) {

        if(scaleMode == ScaleMode.MODE_CROP) {
            float a = (float)srcWidth/(float)srcHeight;
            float b = (float)dstWidth/(float)dstHeight;

            if(a > b) {
                int l = (int)((float)srcHeight*b);
                int offx = (srcWidth-l)/2;
                return new Rect(offx, 0, offx + l, srcHeight);
            } else {
                int l = (int)((float)srcWidth/b);
                int offy = (srcHeight-l)/2;
                return new Rect(0, offy, srcWidth, offy+l);
            }
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    /**
     * Fit example, 400x200 into 100x100: a = 2 > 1, so the height is 100/2 = 50, giving Rect(0, 0,
     * 100, 50), which also sizes the output bitmap.
     */
    private static Rect getFitRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int scaleMode) {
        if(scaleMode == ScaleMode.MODE_FIT) {
            float a = (float)srcWidth/(float)srcHeight;
            float b = (float)dstWidth/(float)dstHeight;

            if(a > b) {
                int l = (int)((float)dstWidth/a);
                return new Rect(0, 0, dstWidth, l);
            } else {
                int l = (int)((float)dstHeight*a);
                return new Rect(0, 0, l, dstHeight);
            }
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
