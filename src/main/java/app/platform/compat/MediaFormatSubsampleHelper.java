/*
 * Reads a subsample time offset in microseconds from a MediaFormat and sets mandatory system
 * gesture insets on a WindowInsets builder.
 */
package app.platform.compat;

import android.graphics.Insets;
import android.media.MediaFormat;
import android.view.WindowInsets;

public final class MediaFormatSubsampleHelper {
    public static long getSubsampleOffsetUs(MediaFormat mediaFormat) {
        // Long.MAX_VALUE is returned when the key is missing, giving callers a value to test for.
        return mediaFormat.getLong("subsample-offset-us-long", Long.MAX_VALUE);
    }

    public static void applyMandatorySystemGestureInsets(WindowInsets.Builder builder,
            Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }
}
