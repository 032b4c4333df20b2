/*
 * Bridges platform Animator callbacks to an androidx ViewPropertyAnimatorListener. Each start, end
 * or cancel is reported with the stored view instead of the Animator, which is not passed on.
 */
package app.platform.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

public final class ViewPropertyAnimatorAdapter extends AnimatorListenerAdapter {

    /**
     * Receives every start, end and cancel callback, always with the same view.
     */
    public final ViewPropertyAnimatorListener listener;
    /**
     * Passed in place of the Animator, so listeners keyed on views still work.
     */
    public final View view;

    public ViewPropertyAnimatorAdapter(ViewPropertyAnimatorListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Only cancel is forwarded here. Whether an end callback follows is up to the platform
        // Animator, not this adapter.
        listener.onAnimationCancel(view);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        listener.onAnimationEnd(view);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        listener.onAnimationStart(view);
    }
}
