/*
 * Marks a track-change event as off.
 */
package app.platform.compat;

import android.media.metrics.TrackChangeEvent;

public final class TrackStateHelper {
    public static void applyTrackStateOff(TrackChangeEvent.Builder builder) {
        builder.setTrackState(TrackChangeEvent.TRACK_STATE_OFF);
    }
}
