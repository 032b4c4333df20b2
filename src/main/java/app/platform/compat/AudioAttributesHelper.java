/*
 * Holds static pass-throughs for three builder steps: copying existing WindowInsets into a new
 * builder, setting the capture policy on an AudioAttributes builder, and widening a
 * playback-capture filter to audio with unknown usage.
 */
package app.platform.compat;

import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.view.WindowInsets;

public final class AudioAttributesHelper {
    public static WindowInsets.Builder createWindowInsetsBuilderFrom(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    /**
     * capturePolicy should be an AudioAttributes ALLOW_CAPTURE_BY constant.
     */
    public static void applyAllowedCapturePolicy(AudioAttributes.Builder builder, int capturePolicy) {
        builder.setAllowedCapturePolicy(capturePolicy);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addUnknownUsage(
            AudioPlaybackCaptureConfiguration.Builder builder) {
        // Returns the builder that was passed in, so calls can chain. The filter then also matches
        // streams whose usage is unknown.
        return builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
    }
}
