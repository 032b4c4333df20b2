package app.platform.compat;

import android.media.metrics.PlaybackMetrics;

public final class PlaybackUnderrunHelper {
    public static void applyAudioUnderrunCount(PlaybackMetrics.Builder builder, int underrunCount) {
        // Count of audio underruns. underrunCount is forwarded without range checking.
        builder.setAudioUnderrunCount(underrunCount);
    }
}
