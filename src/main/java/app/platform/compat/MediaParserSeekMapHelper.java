/*
 * Sets the MediaParser parameter, named by a string key, that controls exposing a dummy seek map.
 */
package app.platform.compat;

import android.media.MediaParser;

public final class MediaParserSeekMapHelper {
    public static void setExposeDummySeekMap(MediaParser mediaParser, Boolean value) {
        mediaParser.setParameter("android.media.mediaparser.exposeDummySeekMap", value);
    }
}
