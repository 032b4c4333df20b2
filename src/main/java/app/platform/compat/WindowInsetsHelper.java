package app.platform.compat;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsHelper {
    public static void applyInsets(WindowInsets.Builder result, int i, Insets insets) {
        // i is a WindowInsets.Type bit mask, and every type in it gets these insets.
        result.setInsets(i, insets);
    }
}
