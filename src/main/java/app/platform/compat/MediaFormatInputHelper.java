/*
 * Reads the maximum input buffer size from a MediaFormat and builds accessibility touch-delegate
 * info from a map that links regions to views.
 */
package app.platform.compat;

import android.graphics.Region;
import android.media.MediaFormat;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;

public final class MediaFormatInputHelper {
    public static int getMaxInputSize(MediaFormat mediaFormat) {
        // Yields -1 when the key is absent, so callers can tell that no size was given.
        return mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE, -1);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map<Region, View> targetMap) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
    }
}
