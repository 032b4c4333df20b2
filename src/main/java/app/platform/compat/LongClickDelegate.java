/*
 * Forwards long clicks on a view to a DragStartHelper, so a long press can start a drag as well as
 * a touch gesture.
 */
package app.platform.compat;

import android.view.View;

import androidx.core.view.DragStartHelper;

public final class LongClickDelegate implements View.OnLongClickListener {
    public final DragStartHelper dragHelper;

    public LongClickDelegate(DragStartHelper dragHelper) {
        this.dragHelper = dragHelper;
    }

    @Override
    public final boolean onLongClick(View v) {
        return dragHelper.onLongClick(v);
    }
}
