/*
 * Forwards each touch event on a view to a DragStartHelper, which decides whether the gesture
 * starts a drag.
 */
package app.platform.compat;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.DragStartHelper;

public final class DragStartTouchListener implements View.OnTouchListener{
    public final DragStartHelper dragHelper;

    public DragStartTouchListener(DragStartHelper dragHelper) {
        this.dragHelper = dragHelper;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The helper's result is returned as is, so it decides whether the touch counts as
        // consumed.
        return dragHelper.onTouch(v, event);
    }
}
