/*
 * Posts a runnable to run on a view's animation timing after a delay, held in a non-inlined static
 * helper.
 */
package app.platform.compat;

import android.os.Build;
import android.view.View;

import androidx.annotation.DoNotInline;
import androidx.annotation.RequiresApi;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

/**
 * The class is limited to API 16 and above, where postOnAnimationDelayed exists.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN /* 16 */)
public final class ViewPostDelayedHelper {
    @JvmStatic
    @DoNotInline
    public static final void postDelayedOnAnimation(
            @NotNull View view, @NotNull Runnable runnable, long delayMillis) {
        // The runnable runs on an animation time step once delayMillis has passed, not at that
        // exact moment.
        view.postOnAnimationDelayed(runnable, delayMillis);
    }
}
