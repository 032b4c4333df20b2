/*
 * Sets the video frame rate on a track-change event builder.
 */
package app.platform.compat;

import android.media.metrics.TrackChangeEvent;

public final class TrackFrameRateHelper {
    public static void applyVideoFrameRate(TrackChangeEvent.Builder builder, float frameRate) {
        builder.setVideoFrameRate(frameRate);
    }
}
