/*
 * Bridges ValueAnimator frame updates to an androidx update listener, reporting the stored view
 * instead of the animator.
 */
package app.platform.compat;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorUpdateListener;

public final class ViewPropertyUpdateAdapter implements ValueAnimator.AnimatorUpdateListener {
    public final ViewPropertyAnimatorUpdateListener listener;
    public final View view;

    public ViewPropertyUpdateAdapter(ViewPropertyAnimatorUpdateListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator, and with it the current animated value, is not passed on; the listener
        // sees only the view.
        listener.onAnimationUpdate(view);
    }
}
