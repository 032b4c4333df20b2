package app.platform.compat;

import android.media.metrics.TrackChangeEvent;

public final class TrackStateHelper {
    public static void applyTrackStateNone(TrackChangeEvent.Builder result) {
        // Sets the track state to off for this change event and changes nothing else.
        result.setTrackState(TrackChangeEvent.TRACK_STATE_OFF);
    }
}
