package app.platform.compat;

import android.content.ClipData;
import android.media.metrics.PlaybackMetrics;
import android.view.ContentInfo;

public final class ContentClipHelper {
    /**
     * The duration is in milliseconds. j is passed through without range checks here.
     */
    public static void applyMediaDurationMillis(PlaybackMetrics.Builder builder, long j) {
        builder.setMediaDurationMillis(j);
    }

    public static void applyClip(ContentInfo.Builder result, ClipData clipData) {
        result.setClip(clipData);
    }
}
