package app.platform.compat;

import android.graphics.Insets;
import android.media.MediaFormat;
import android.view.View;
import android.view.WindowInsets;

public final class PlatformInsetsHelper {
    /**
     * Returns 0 when the format has no encoder-delay key, so an absent key and a zero delay look
     * the same.
     */
    public static int getEncoderDelay(MediaFormat mediaFormat) {
        return mediaFormat.getInteger(MediaFormat.KEY_ENCODER_DELAY, 0);
    }

    public static void applyTransitionVisibility(int bottomTappableElementInset, View target) {
        target.setTransitionVisibility(bottomTappableElementInset);
    }

    public static void applyTappableInsets(WindowInsets.Builder result, Insets bottomTappableElementInset) {
        result.setTappableElementInsets(bottomTappableElementInset);
    }
}
