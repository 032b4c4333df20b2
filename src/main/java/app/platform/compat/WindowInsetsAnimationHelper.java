/*
 * Collects several platform calls. It reads the R extension SDK level, advances a MediaParser over
 * an input adapter, builds insets animation bounds, sets the Matroska cues-seeking parameter, and
 * clears the light navigation bars appearance. None of these calls depends on another.
 */
package app.platform.compat;

import android.graphics.Insets;
import android.media.MediaParser;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;

import com.google.android.exoplayer2.source.mediaparser.InputReaderAdapterV30;

import java.io.IOException;

public final class WindowInsetsAnimationHelper {
    public static int getSdkExtensionVersion() {
        // Returns the extension SDK level available for the R platform release, which can differ
        // from the device's API level.
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }

    public static void advanceParser(MediaParser parser, InputReaderAdapterV30 seekableInput)
            throws IOException {
        // Each call does one parsing step. The caller must call again until parsing is done, and
        // IOException passes through.
        parser.advance(seekableInput);
    }

    public static WindowInsetsAnimation.Bounds createWindowInsetsAnimationBounds(Insets lowerBound,
            Insets upperBound) {
        // lowerBound and upperBound mark the smallest and largest insets the animation can reach.
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static void setDisableCuesSeeking(MediaParser mediaParser, Boolean value) {
        // value is passed to the Matroska extractor's parameter for disabling seeking by cues.
        mediaParser.setParameter(MediaParser.PARAMETER_MATROSKA_DISABLE_CUES_SEEKING, value);
    }

    public static void clearNavigationBarsAppearance(WindowInsetsController controller) {
        // A value of 0 under the light-navigation-bars mask clears only that bit and keeps the
        // other appearance flags.
        controller.setSystemBarsAppearance(0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
