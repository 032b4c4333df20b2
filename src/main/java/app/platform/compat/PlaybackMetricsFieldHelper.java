package app.platform.compat;

import android.media.metrics.PlaybackMetrics;
import android.net.Uri;
import android.view.ContentInfo;

public final class PlaybackMetricsFieldHelper {
    /**
     * i should be one of the PlaybackMetrics DRM_TYPE constants. The same holds for the stream
     * type below.
     */
    public static void applyDrmType(PlaybackMetrics.Builder builder, int i) {
        builder.setDrmType(i);
    }

    public static void applyLinkUri(ContentInfo.Builder result, Uri uri) {
        result.setLinkUri(uri);
    }

    public static void applyStreamType(PlaybackMetrics.Builder builder, int i) {
        builder.setStreamType(i);
    }
}
