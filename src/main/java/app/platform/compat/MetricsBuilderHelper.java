/*
 * Creates an empty network-event metrics builder and stamps a fixed player version string on a
 * playback metrics builder.
 */
package app.platform.compat;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackMetrics;

public final class MetricsBuilderHelper {
    public static NetworkEvent.Builder createNetworkEventBuilder() {
        return new NetworkEvent.Builder();
    }

    public static PlaybackMetrics.Builder applyPlayerVersion(PlaybackMetrics.Builder builder) {
        return builder.setPlayerVersion("1.2.0-beta01");
    }
}
