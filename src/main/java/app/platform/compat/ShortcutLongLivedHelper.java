package app.platform.compat;

import android.content.pm.ShortcutInfo;

public final class ShortcutLongLivedHelper {
    public static void applyLongLived(ShortcutInfo.Builder builder, boolean longLived) {
        // longLived is forwarded as is. true marks the shortcut long-lived.
        builder.setLongLived(longLived);
    }
}
