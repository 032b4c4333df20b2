/*
 * Marks a track-change event as on and records the count of played video frames on playback
 * metrics.
 */
package app.platform.compat;

import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;

public final class PlaybackFramesPlayedHelper {
    public static void applyActiveTrackState(TrackChangeEvent.Builder builder) {
        // Always sets TRACK_STATE_ON; TrackStateHelper sets the off state.
        builder.setTrackState(TrackChangeEvent.TRACK_STATE_ON);
    }

    public static void applyVideoFramesPlayed(PlaybackMetrics.Builder builder, int playedFrames) {
        // playedFrames counts played video frames and is forwarded unchecked.
        builder.setVideoFramesPlayed(playedFrames);
    }
}
