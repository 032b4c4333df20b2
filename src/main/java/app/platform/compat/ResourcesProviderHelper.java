/*
 * Loads a resources provider from a resource table file descriptor and gives the status bars their
 * light appearance.
 */
package app.platform.compat;

import android.content.res.loader.ResourcesProvider;
import android.os.ParcelFileDescriptor;
import android.view.WindowInsetsController;

import java.io.IOException;

public final class ResourcesProviderHelper {
    public static ResourcesProvider loadResourcesProvider(ParcelFileDescriptor fd)
            throws IOException {
        // The null second argument supplies no assets provider, so only the table read from fd is
        // used. Failures surface as IOException.
        return ResourcesProvider.loadFromTable(fd, null);
    }

    public static void doNothing() { }

    public static void applySystemBarsAppearance(WindowInsetsController controller) {
        // Passing the same flag as both value and mask sets only that bit and keeps the other
        // appearance flags.
        controller.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
