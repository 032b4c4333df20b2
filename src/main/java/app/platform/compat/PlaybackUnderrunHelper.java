package app.platform.compat;

import android.media.metrics.PlaybackMetrics;

public final class PlaybackUnderrunHelper {
    public static void applyAudioUnderrunCount(PlaybackMetrics.Builder builder, int i) {
        // Count of audio underruns. i is forwarded without range checking.
        builder.setAudioUnderrunCount(i);
    }
}
