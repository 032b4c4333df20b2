package com.google.android.exoplayer2.analytics

import androidx.activity.result.ActivityResult
import com.melvora.presentation.docs.DocsFragment

class j0_2(
    @JvmField val a: Any?,
) : com.google.android.exoplayer2.util.ListenerSet.Event<Any?>,
    androidx.activity.result.ActivityResultCallback<Any?> {
    /**
     * The same field is cast to EventTime here and to DocsFragment in onActivityResult, so each
     * instance serves only one of the two callbacks.
     */
    override fun invoke(listener: Any?) = (a as
        com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime
        ).run {
        (listener as AnalyticsListener).onPlayerReleased(this)
    }

    override fun onActivityResult(result: Any?) {
        (a as DocsFragment).run {
            // The result is only cast and is never passed on.
            result as ActivityResult
            a()
        }
    }
}
