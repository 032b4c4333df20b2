/*
 * Adapts the platform's controllable-insets callback to the androidx compat listener. The
 * constructor fixes the compat controller, the platform controller it stands for, and the target
 * listener. Each platform callback is checked against that platform controller and then reported
 * to the listener with the compat controller and the type mask, which is left unchanged.
 */
package app.platform.compat;

import android.view.WindowInsetsController;

import androidx.core.view.WindowInsetsControllerCompat;

public final class ControllableInsetsListener implements WindowInsetsController.OnControllableInsetsChangedListener {
    /**
     * Handed to the listener in place of the platform controller, so compat code only ever sees
     * the compat type.
     */
    public final WindowInsetsControllerCompat compatController;
    /**
     * Identity key for the filter in onControllableInsetsChanged; any other controller's callbacks
     * are dropped.
     */
    public final WindowInsetsController insetsController;
    /**
     * Receives each matching callback with typeMask exactly as the platform gave it.
     */
    public final WindowInsetsControllerCompat.OnControllableInsetsChangedListener listener;

    public ControllableInsetsListener(WindowInsetsControllerCompat compatController, WindowInsetsController insetsController,
            WindowInsetsControllerCompat.OnControllableInsetsChangedListener listener) {
        this.compatController = compatController;
        this.insetsController = insetsController;
        this.listener = listener;
    }

    @Override
    public final void onControllableInsetsChanged(WindowInsetsController controller, int typeMask) {
        // Reference check: callbacks from any controller other than the instance in
        // insetsController are ignored. Matching callbacks report compatController.
        if (insetsController == controller) {
            listener.onControllableInsetsChanged(compatController, typeMask);
        }
    }
}
