package app.platform.compat;

import android.view.WindowInsets;

public final class WindowInsetsVisibilityHelper {
    public static void applyVisible(WindowInsets.Builder builder, int typeMask, boolean visible) {
        // typeMask is a WindowInsets.Type mask. visible sets the visibility of all those types.
        builder.setVisible(typeMask, visible);
    }
}
