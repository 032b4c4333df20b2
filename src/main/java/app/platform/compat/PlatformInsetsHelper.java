/*
 * Reads the encoder delay from a MediaFormat, sets a view's transition visibility, and sets
 * tappable element insets on a WindowInsets builder.
 */
package app.platform.compat;

import android.graphics.Insets;
import android.media.MediaFormat;
import android.view.View;
import android.view.WindowInsets;

public final class PlatformInsetsHelper {
    public static int getEncoderDelay(MediaFormat mediaFormat) {
        // Defaults to 0, so a missing key reads as no delay.
        return mediaFormat.getInteger(MediaFormat.KEY_ENCODER_DELAY, 0);
    }

    public static void applyTransitionVisibility(int visibility, View target) {
        // Note the argument order: visibility comes first, then the target view.
        target.setTransitionVisibility(visibility);
    }

    public static void applyTappableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }
}
