package app.platform.compat;

import android.media.metrics.PlaybackMetrics;

public final class PlaybackTypeHelper {
    /**
     * playbackType should be a PlaybackMetrics PLAYBACK_TYPE constant. It is passed through unchecked.
     */
    public static void applyPlaybackType(PlaybackMetrics.Builder builder, int playbackType) {
        builder.setPlaybackType(playbackType);
    }
}
