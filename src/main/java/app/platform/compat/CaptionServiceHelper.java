/*
 * Reads the caption service number from a MediaFormat and sets a display cutout on a WindowInsets
 * builder.
 */
package app.platform.compat;

import android.media.MediaFormat;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public final class CaptionServiceHelper {
    public static int getCaptionServiceNumber(MediaFormat format) {
        // Yields -1 when the format has no caption service number key, so callers can detect its
        // absence.
        return format.getInteger(MediaFormat.KEY_CAPTION_SERVICE_NUMBER, -1);
    }

    public static void applyDisplayCutout(WindowInsets.Builder builder,
            DisplayCutout displayCutout) {
        builder.setDisplayCutout(displayCutout);
    }
}
