/*
 * Sets a fixed player name on playback metrics, creates a playback state event builder, marks a
 * job as expedited, and attaches extras to a ContentInfo builder.
 */
package app.platform.compat;

import android.app.job.JobInfo;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.os.Bundle;
import android.view.ContentInfo;

public final class MiscBuilderHelper {
    public static PlaybackMetrics.Builder applyPlayerName(PlaybackMetrics.Builder builder) {
        return builder.setPlayerName("ExoPlayerLib");
    }

    public static PlaybackStateEvent.Builder createPlaybackStateEventBuilder() {
        return new PlaybackStateEvent.Builder();
    }

    public static void applyExpedited(JobInfo.Builder builder) {
        // The flag is always set to true; this helper cannot clear it.
        builder.setExpedited(true);
    }

    public static void applyExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }
}
