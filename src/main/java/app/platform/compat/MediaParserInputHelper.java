/*
 * Casts an object to a MediaParser input reader, builds a WindowInsetsAnimation, and clears the
 * light status bars appearance.
 */
package app.platform.compat;

import android.media.MediaParser;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public final class MediaParserInputHelper {
    public static MediaParser.InputReader castInputReader(Object input) {
        // Throws ClassCastException if input is not a MediaParser.InputReader.
        return (MediaParser.InputReader) input;
    }

    public static WindowInsetsAnimation createWindowInsetsAnimation(int flags,
            Interpolator interpolator, long animationDuration) {
        // flags, interpolator and duration are passed to the platform constructor unchanged.
        return new WindowInsetsAnimation(flags, interpolator, animationDuration);
    }

    public static void clearSystemBarsAppearance(WindowInsetsController controller) {
        // A value of 0 under the light-status-bars mask clears only that bit and leaves the other
        // appearance flags as they are.
        controller.setSystemBarsAppearance(0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
