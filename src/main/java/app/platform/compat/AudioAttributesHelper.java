package app.platform.compat;

import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.view.WindowInsets;

public final class AudioAttributesHelper {
    /**
     * The builder starts from the given insets' values. Setters then override individual types.
     */
    public static WindowInsets.Builder createWindowInsetsBuilderFrom(WindowInsets bottomTappableElementInset) {
        return new WindowInsets.Builder(bottomTappableElementInset);
    }

    /**
     * i should be an AudioAttributes ALLOW_CAPTURE_BY constant.
     */
    public static void applyAllowedCapturePolicy(AudioAttributes.Builder builder, int i) {
        builder.setAllowedCapturePolicy(i);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addUnknownUsage(
            AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
    }
}
