/*
 * Sets the MediaParser parameter that makes the transport stream extractor ignore AAC streams.
 */
package app.platform.compat;

import android.media.MediaParser;

public final class MediaParserAacHelper {
    public static void doNothing() { }

    public static void setIgnoreAacStream(MediaParser mediaParser, Boolean value) {
        mediaParser.setParameter(MediaParser.PARAMETER_TS_IGNORE_AAC_STREAM, value);
    }
}
