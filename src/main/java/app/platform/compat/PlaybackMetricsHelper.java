/*
 * Creates an empty playback metrics builder and sets flags on a ContentInfo builder.
 */
package app.platform.compat;

import android.media.metrics.PlaybackMetrics;
import android.view.ContentInfo;

public final class PlaybackMetricsHelper {
    public static PlaybackMetrics.Builder createPlaybackMetricsBuilder() {
        return new PlaybackMetrics.Builder();
    }

    public static void applyFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }
}
