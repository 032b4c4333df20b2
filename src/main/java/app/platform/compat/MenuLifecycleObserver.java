/*
 * Ties a menu provider to a lifecycle owner. The observer holds the host and provider, and when
 * the owner is destroyed it removes the provider from the host.
 */
package app.platform.compat;

import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class MenuLifecycleObserver implements LifecycleEventObserver {
    public final MenuHostHelper menuHost;
    public final MenuProvider menuProvider;

    public MenuLifecycleObserver(MenuHostHelper menuHost, MenuProvider provider) {
        this.menuHost = menuHost;
        this.menuProvider = provider;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only ON_DESTROY acts. Earlier events leave the provider registered, so adding it is up
        // to whoever created this observer.
        if (event == Lifecycle.Event.ON_DESTROY) {
            menuHost.removeMenuProvider(menuProvider);
        }
    }
}
