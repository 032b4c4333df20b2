/*
 * Keeps a menu provider on a host only while the lifecycle is at or above minState. It adds the
 * provider on the event that reaches minState and removes it on the event that leaves it, or on
 * destroy.
 */
package app.platform.compat;

import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class MenuProviderLifecycleObserver implements LifecycleEventObserver {
    public final MenuHostHelper menuHost;
    public final Lifecycle.State minState;
    public final MenuProvider menuProvider;

    public MenuProviderLifecycleObserver(MenuHostHelper menuHost, Lifecycle.State minState,
            MenuProvider menuProvider) {
        this.menuHost = menuHost;
        this.minState = minState;
        this.menuProvider = menuProvider;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // For example, a minState of STARTED gives ON_START, so the provider is added on ON_START
        // and removed on ON_STOP, which is downFrom(STARTED), or on ON_DESTROY.
        Lifecycle.Event upEvent = Lifecycle.Event.upTo(minState);
        if (event == upEvent) {
            menuHost.addMenuProvider(menuProvider);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            menuHost.removeMenuProvider(menuProvider);
        } else if (event == Lifecycle.Event.downFrom(minState)) {
            menuHost.removeMenuProvider(menuProvider);
        }
    }
}
