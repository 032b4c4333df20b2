package app.platform.compat;

import android.media.metrics.PlaybackMetrics;

public final class PlaybackFramesDroppedHelper {
    public static void applyVideoFramesDropped(PlaybackMetrics.Builder builder, int droppedFrames) {
        // droppedFrames counts dropped video frames and is forwarded without checks.
        builder.setVideoFramesDropped(droppedFrames);
    }
}
