/*
 * Sets the MediaParser parameter that makes the transport stream extractor ignore splice info
 * streams.
 */
package app.platform.compat;

import android.media.MediaParser;

public final class MediaParserSpliceHelper {
    public static void setIgnoreSpliceInfoStream(MediaParser mediaParser, Boolean value) {
        mediaParser.setParameter(MediaParser.PARAMETER_TS_IGNORE_SPLICE_INFO_STREAM, value);
    }
}
