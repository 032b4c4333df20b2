/*
 * Reads the encoder padding from a MediaFormat and sets system window insets on a WindowInsets
 * builder.
 */
package app.platform.compat;

import android.graphics.Insets;
import android.media.MediaFormat;
import android.view.WindowInsets;

public final class MediaFormatPaddingHelper {
    public static int getEncoderPadding(MediaFormat mediaFormat) {
        // Defaults to 0, so a missing key reads as no padding.
        return mediaFormat.getInteger(MediaFormat.KEY_ENCODER_PADDING, 0);
    }

    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }
}
