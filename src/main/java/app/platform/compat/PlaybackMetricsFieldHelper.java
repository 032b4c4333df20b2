package app.platform.compat;

import android.media.metrics.PlaybackMetrics;
import android.net.Uri;
import android.view.ContentInfo;

public final class PlaybackMetricsFieldHelper {
    /**
     * drmType should be one of the PlaybackMetrics DRM_TYPE constants. The same holds for the stream
     * type below.
     */
    public static void applyDrmType(PlaybackMetrics.Builder builder, int drmType) {
        builder.setDrmType(drmType);
    }

    public static void applyLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void applyStreamType(PlaybackMetrics.Builder builder, int streamType) {
        builder.setStreamType(streamType);
    }
}
