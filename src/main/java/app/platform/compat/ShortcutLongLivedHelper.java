package app.platform.compat;

import android.content.pm.ShortcutInfo;

public final class ShortcutLongLivedHelper {
    public static void applyLongLived(ShortcutInfo.Builder result, boolean z) {
        // z is forwarded as is. true marks the shortcut long-lived.
        result.setLongLived(z);
    }
}
