/*
 * Builds a codec video performance point from width, height and frame rate, and sets system
 * gesture insets on a WindowInsets builder.
 */
package app.platform.compat;

import android.graphics.Insets;
import android.media.MediaCodecInfo;
import android.view.WindowInsets;

public final class PerformancePointHelper {
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height,
            int frameRate) {
        // All three values go to the platform constructor unchanged.
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static void applySystemGestureInsets(WindowInsets.Builder builder,
            Insets insets) {
        builder.setSystemGestureInsets(insets);
    }
}
