/*
 * Adds media-usage audio to a playback-capture filter and returns the builder, so the call can
 * chain with the unknown and game usage helpers.
 */
package app.platform.compat;

import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;

public final class AudioCaptureMediaUsageHelper {
    public static void doNothing() { }

    public static AudioPlaybackCaptureConfiguration.Builder addMediaUsage(
            AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
    }
}
