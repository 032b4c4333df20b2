/*
 * Copies an existing ContentInfo into a new builder and sets the language on a track-change
 * metrics event builder.
 */
package app.platform.compat;

import android.media.metrics.TrackChangeEvent;
import android.view.ContentInfo;

public final class ContentInfoTrackHelper {
    public static ContentInfo.Builder createContentInfoBuilderFrom(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }

    public static void applyLanguage(TrackChangeEvent.Builder builder, String language) {
        builder.setLanguage(language);
    }
}
