/*
 * Static bitmap helpers with no shared state. They write a Bitmap to a JPEG file, encode it to
 * JPEG or PNG bytes and decode bytes back. They sort a path into image or video by the MIME type
 * guessed from its name, and render a PDF's first page. encodeThumbnail reuses compressBitmap, and
 * isImageFile and isVideoFile share mimeType, so a change in either helper reaches both callers.
 */
package com.galvolia.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;

public final class BitmapHelper {

    /**
     * JPEG at the given quality; false when the file can't be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        // Try-with-resources closes the stream on every path, and any exception from opening or
        // compressing becomes false. A missing directory in the path is one such case.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The result is compress's own, so an encoding failure also returns false after the
            // file was opened.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] compressBitmap(Bitmap bitmap, boolean asJpeg, int quality) {
        if (null == bitmap) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores quality; the value only matters when asJpeg is true.
        bitmap.compress(asJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
        return out.toByteArray();
    }

    public static Bitmap decodeBitmap(byte[] bytes) {
        if (null == bytes) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String mimeType(String path) {
        if (null == path) return null;
        // The guess comes only from the name's extension, not from the file's bytes, and an
        // unknown extension gives null.
        return URLConnection.guessContentTypeFromName(path);
    }

    public static boolean isVideoFile(String path) {
        String m = mimeType(path);
        // A null MIME type, from a null path or an unknown extension, counts as not a video.
        return null != m && m.startsWith("video");
    }

    public static boolean isImageFile(String path) {
        String m = mimeType(path);
        return null != m && m.startsWith("image");
    }

    /**
     * Scales to w x h when both are set (0 keeps the size), then encodes: a nonzero compressFlag
     * gives JPEG, else PNG. offset empty bytes are left at the front for the caller's header.
     */
    public static byte[] encodeThumbnail(Bitmap bitmap, int w, int h, int compressFlag, int offset) {
        if (null == bitmap) return null;
        Bitmap b = bitmap;
        // Scaling happens only when both sizes are positive; if either is 0 the original bitmap is
        // encoded at its own size.
        if (w > 0 && h > 0)
            b = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // Quality is fixed at 80, and a PNG result ignores it.
        byte[] data = compressBitmap(b, 0 != compressFlag, 80);
        if (offset <= 0) return data;
        // With offset 4 and 100 encoded bytes the result is 104 bytes long: bytes 0-3 are zero and
        // the image fills 4-103.
        byte[] out = new byte[offset + data.length];
        System.arraycopy(data, 0, out, offset, data.length);
        return out;
    }

    /**
     * The first page of a PDF, or null.
     */
    public static Bitmap getPdfThumbnail(String path) {
        // Both the descriptor and the renderer close when the block exits. A missing file or a
        // non-PDF throws and ends in the catch, which returns null.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            if (renderer.getPageCount() == 0) return null;
            PdfRenderer.Page page = renderer.openPage(0);
            // The bitmap takes the page's own width and height, so nothing is scaled for a target
            // size.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // The page must be closed before the renderer closes at the end of the try, or
            // PdfRenderer throws.
            page.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
