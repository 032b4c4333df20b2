package app.platform.compat;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsHelper {
    public static void applyInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        // typeMask is a WindowInsets.Type bit mask, and every type in it gets these insets.
        builder.setInsets(typeMask, insets);
    }
}
