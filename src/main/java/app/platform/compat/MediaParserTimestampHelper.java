/*
 * Sets the MediaParser parameter, named by a string key, that controls ignoring the timestamp
 * offset.
 */
package app.platform.compat;

import android.media.MediaParser;

public final class MediaParserTimestampHelper {
    public static void setIgnoreTimestampOffset(MediaParser mediaParser, Boolean value) {
        mediaParser.setParameter("android.media.mediaparser.ignoreTimestampOffset", value);
    }
}
