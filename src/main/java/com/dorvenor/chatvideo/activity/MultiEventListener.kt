/*
 * One object serves three callback roles: an ExoPlayer ListenerSet event, an activity-result
 * callback and a Tasks continuation. Each role reads target as a different type, so the role a
 * caller uses decides what target must be.
 */
package com.dorvenor.chatvideo.activity

import androidx.activity.result.ActivityResultCallback
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class MultiEventListener(private val action: Int, private val target: Any) :
    ActivityResultCallback<Any?>,
    ListenerSet.Event<Any>,
    Continuation<Any, Any?>{

    /**
     * Ignores action and always needs an EventTime target.
     */
    override fun invoke(listener: Any) {
        (listener as AnalyticsListener).onDrmKeysLoaded(target as AnalyticsListener.EventTime)
    }

    override fun onActivityResult(result: Any?) {
        when (action) {
            0 -> MainActivity.notifCallback(target as MainActivity, result as Map<String, Boolean?>)
        }
    }

    /**
     * Copies a finished task's outcome onto the TaskCompletionSource target. A cancelled task has
     * no exception, so the source is left unset. The return value is always null.
     */
    override fun then(task: Task<Any>): Any? {
        val ts = target as TaskCompletionSource<Any>
        if (task.isSuccessful) {
            ts.setResult(task.result)
        } else if (task.exception != null) {
            ts.setException(task.exception!!)
        }
        return null
    }
}
