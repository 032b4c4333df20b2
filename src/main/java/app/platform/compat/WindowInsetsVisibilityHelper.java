package app.platform.compat;

import android.view.WindowInsets;

public final class WindowInsetsVisibilityHelper {
    public static void applyVisible(WindowInsets.Builder result, int i, boolean z) {
        // i is a WindowInsets.Type mask. z sets the visibility of all those types.
        result.setVisible(i, z);
    }
}
