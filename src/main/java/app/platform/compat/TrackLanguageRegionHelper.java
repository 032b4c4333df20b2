package app.platform.compat;

import android.media.metrics.TrackChangeEvent;

public final class TrackLanguageRegionHelper {
    public static void doNothing() { }

    public static void applyLanguageRegion(TrackChangeEvent.Builder builder, String languageRegion) {
        // languageRegion is handed to the builder as given, with no checks here.
        builder.setLanguageRegion(languageRegion);
    }
}
