package app.platform.compat;

import android.media.metrics.TrackChangeEvent;
import android.view.ContentInfo;

public final class ContentInfoTrackHelper {
    /**
     * Copies every field of the given ContentInfo. Setters then override individual fields.
     */
    public static ContentInfo.Builder createContentInfoBuilderFrom(ContentInfo bottomContentInfo) {
        return new ContentInfo.Builder(bottomContentInfo);
    }

    public static void applyLanguage(TrackChangeEvent.Builder result, String str) {
        result.setLanguage(str);
    }
}
