package app.platform.compat;

import android.view.WindowInsetsController;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Adapts an androidx controllable-insets listener to the platform callback interface.
 */
public final class ControllableInsetsListener implements WindowInsetsController.OnControllableInsetsChangedListener {
    public final WindowInsetsControllerCompat.d controller;
    public final WindowInsetsControllerCompat.OnControllableInsetsChangedListener listener;

    public ControllableInsetsListener(WindowInsetsControllerCompat.d controller,
            WindowInsetsControllerCompat.OnControllableInsetsChangedListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onControllableInsetsChanged(WindowInsetsController controller, int typeMask) {
        // Reference check: callbacks from any controller other than the instance in
        // this.controller.b are ignored. Matching callbacks report this.controller.a.
        if (this.controller.b == controller) {
            listener.onControllableInsetsChanged(this.controller.a, typeMask);
        }
    }
}
