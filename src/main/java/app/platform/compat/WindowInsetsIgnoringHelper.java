package app.platform.compat;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsIgnoringHelper {
    public static void applyInsetsIgnoringVisibility(WindowInsets.Builder builder, int typeMask,
            Insets insets) {
        // typeMask is a WindowInsets.Type mask. The platform rejects the IME type here.
        builder.setInsetsIgnoringVisibility(typeMask, insets);
    }
}
