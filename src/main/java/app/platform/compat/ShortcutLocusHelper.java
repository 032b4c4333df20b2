/*
 * Sets the locus id on a shortcut builder.
 */
package app.platform.compat;

import android.content.LocusId;
import android.content.pm.ShortcutInfo;

public final class ShortcutLocusHelper {
    public static void applyLocusId(ShortcutInfo.Builder builder, LocusId id) {
        builder.setLocusId(id);
    }
}
