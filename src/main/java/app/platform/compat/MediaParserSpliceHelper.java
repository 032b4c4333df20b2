package app.platform.compat;

import android.media.MediaParser;

public final class MediaParserSpliceHelper {
    public static void setIgnoreSpliceInfoStream(MediaParser mediaParser, Boolean value) {
        // The boxed Boolean is passed unchanged. This key applies only to the TS parser.
        mediaParser.setParameter("android.media.mediaparser.ts.ignoreSpliceInfoStream", value);
    }
}
