/*
 * Supplies an empty WindowInsets builder and adds game-usage audio to a playback-capture filter.
 * Both results go straight back to the caller.
 */
package app.platform.compat;

import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.view.WindowInsets;

public final class AudioCaptureGameUsageHelper {
    public static WindowInsets.Builder createWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static AudioPlaybackCaptureConfiguration.Builder addGameUsage(
            AudioPlaybackCaptureConfiguration.Builder builder) {
        // Returns the builder for chaining, so it can follow or precede the other usage helpers on
        // the same filter.
        return builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
    }
}
