/*
 * Sets two MediaParser parameters by string key: eager exposure of track types, and exposure of
 * the chunk index as a MediaFormat. Each Boolean is forwarded unchanged.
 */
package app.platform.compat;

import android.media.MediaParser;

public final class MediaParserTrackHelper {
    public static void setEagerlyExposeTrackType(MediaParser mediaParser, Boolean value) {
        mediaParser.setParameter("android.media.mediaparser.eagerlyExposeTrackType", value);
    }

    public static void setExposeChunkIndexAsMediaFormat(MediaParser mediaParser, Boolean value) {
        mediaParser.setParameter("android.media.mediaParser.exposeChunkIndexAsMediaFormat", value);
    }
}
