package app.platform.compat;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsIgnoringHelper {
    public static void applyInsetsIgnoringVisibility(WindowInsets.Builder result, int i,
            Insets bottomTappableElementInset) {
        // i is a WindowInsets.Type mask. The platform rejects the IME type here.
        result.setInsetsIgnoringVisibility(i, bottomTappableElementInset);
    }
}
