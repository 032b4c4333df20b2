/*
 * Reads a custom PCM encoding key from a MediaFormat, with -1 when it is absent.
 */
package app.platform.compat;

import android.media.MediaFormat;

public final class MediaFormatPcmHelper {
    public static int getPcmEncoding(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("exo-pcm-encoding", -1);
    }
}
