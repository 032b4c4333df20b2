package callbacks

import android.widget.Button

import com.dorvenor.chatvideo.dialog.UserDialog

/**
 * Runs one of several small tasks, selected by [kind].
 */
class EventDispatchRunnable(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Runnable
{
    override fun run()
    {
        // kind picks the branch; first and second must match the types that branch casts to, or
        // run throws ClassCastException.
        when (kind)
        {
            4 -> (first as UserDialog).showFollowLabel(second as Button)
        }
    }
}
