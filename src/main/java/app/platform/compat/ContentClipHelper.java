package app.platform.compat;

import android.content.ClipData;
import android.media.metrics.PlaybackMetrics;
import android.view.ContentInfo;

public final class ContentClipHelper {
    /**
     * The duration is in milliseconds. durationMillis is passed through without range checks here.
     */
    public static void applyMediaDurationMillis(PlaybackMetrics.Builder builder, long durationMillis) {
        builder.setMediaDurationMillis(durationMillis);
    }

    public static void applyClip(ContentInfo.Builder builder, ClipData clipData) {
        builder.setClip(clipData);
    }
}
