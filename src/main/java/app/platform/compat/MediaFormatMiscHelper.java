/*
 * Groups four unrelated platform calls: reading a pixel aspect ratio from a MediaFormat, making a
 * mini-kind thumbnail for an audio file, creating a MediaSession with extra session info, and
 * setting stable insets on a WindowInsets builder.
 */
package app.platform.compat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.media.MediaFormat;
import android.media.ThumbnailUtils;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowInsets;

public final class MediaFormatMiscHelper {
    public static float getPixelAspectRatio(MediaFormat mediaFormat) {
        // Falls back to 1 when the key is missing, so a format without it reads as having square
        // pixels.
        return mediaFormat.getFloat("pixel-width-height-ratio-float", 1);
    }

    public static Bitmap createAudioThumbnail(String filePath) {
        // MINI_KIND picks the smaller of the platform's thumbnail size kinds.
        return ThumbnailUtils.createAudioThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static MediaSession createMediaSession(Context context, String sessionName,
            Bundle sessionInfo) {
        return new MediaSession(context, sessionName, sessionInfo);
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }
}
