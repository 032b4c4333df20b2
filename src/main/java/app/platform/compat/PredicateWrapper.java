/*
 * Adapts a java.util.function predicate over clip items to the androidx Predicate interface by
 * forwarding each test call to it.
 */
package app.platform.compat;

import android.content.ClipData;

import androidx.core.util.Predicate;

public final class PredicateWrapper implements Predicate<ClipData.Item> {
    public final java.util.function.Predicate<ClipData.Item> delegate;
    public PredicateWrapper(java.util.function.Predicate<ClipData.Item> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean test(ClipData.Item t) {
        // The delegate's result is returned unchanged.
        return delegate.test(t);
    }
}
