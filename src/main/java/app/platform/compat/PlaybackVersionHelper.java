/*
 * Stamps a different fixed player version on playback metrics and sets the source on a ContentInfo
 * builder.
 */
package app.platform.compat;

import android.media.metrics.PlaybackMetrics;
import android.view.ContentInfo;

public final class PlaybackVersionHelper {
    public static PlaybackMetrics.Builder applyPlayerVersion(PlaybackMetrics.Builder builder) {
        // Returns the builder, so the call can chain with the other metrics setters.
        return builder.setPlayerVersion("2.19.1");
    }

    public static void applySource(ContentInfo.Builder builder, int source) {
        builder.setSource(source);
    }
}
