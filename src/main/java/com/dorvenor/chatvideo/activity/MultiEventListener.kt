// SessionEvents.SESSION_EVENT_ENCODER is internal to the Firebase Sessions module.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dorvenor.chatvideo.activity

import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultCallback
import com.google.android.datatransport.Transformer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents
import com.melvora.data.media.MiMedia
import com.melvora.domain.media.LassiConfig
import com.melvora.domain.media.LassiOption
import com.melvora.presentation.media.MediaFragment
import com.melvora.presentation.mediadirectory.FolderViewModel
import okhttp3.Call
import okhttp3.EventListener

/**
 * Each interface method casts target to the type it needs. Only onActivityResult reads action, so
 * one instance serves just one of these roles.
 */
class MultiEventListener(private val action: Int, private val target: Any) :
    ActivityResultCallback<Any?>,
    ListenerSet.Event<Any>,
    AnalyticsEventLogger,
    Continuation<Any, Any?>,
    Transformer<Any,ByteArray>,
    EventListener.Factory{

    override fun apply(p0: Any): ByteArray {
        // p0 must be a SessionEvent. The encoded string is logged and then returned as UTF-8
        // bytes.
        val gdtEvent = SessionEvents.SESSION_EVENT_ENCODER.encode(p0 as SessionEvent)
        Log.d("EventGDTLogger", "Session Event: $gdtEvent")
        return gdtEvent.toByteArray(charset("UTF-8"))
    }

    override fun create(call: Call): EventListener {
        return EventListener.a(target as EventListener, call)
    }

    override fun invoke(p0: Any) {
        (p0 as AnalyticsListener).onDrmKeysLoaded(target as AnalyticsListener.EventTime)
    }

    override fun logEvent(p0: String?, p1: Bundle?) {
        (target as AnalyticsDeferredProxy).b.logEvent(p0, p1)
    }

    override fun onActivityResult(p0: Any?) {
        when (action) {
            // Action 0 needs a MainActivity target and a Map result.
            0 -> MainActivity.notifCallback(target as MainActivity, p0 as Map<String, Boolean?>)
            else -> {
                val fragment = target as MediaFragment
                val media = p0 as MiMedia?
                if (LassiConfig.isSingleMediaSelection()) {
                    // In single selection a null result is ignored.
                    if (media != null) {
                        fragment.a(arrayListOf(media))
                    }
                } else {
                    // In multi-selection a null result throws NullPointerException here.
                    LassiConfig.getConfig().selectedMedias.add(media!!)
                    fragment.viewModel.addSelectedMedia(media)
                    (fragment.h.value as FolderViewModel).checkInsert()
                    // For these two options the selection is delivered at once and the fragment is
                    // popped.
                    if (LassiConfig.getConfig().lassiOption == LassiOption.CAMERA_AND_GALLERY
                        || LassiConfig.getConfig().lassiOption == LassiOption.GALLERY
                    ) {
                        fragment.a(arrayListOf(media))
                        fragment.parentFragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    override fun then(p0: Task<Any>): Any? {
        val task = p0
        val ts = target as TaskCompletionSource<Any>
        // A task that neither succeeded nor holds an exception leaves ts untouched.
        if (task.isSuccessful) {
            ts.setResult(task.result)
        } else if (task.exception != null) {
            ts.setException(task.exception!!)
        }
        // The return value is never meaningful; the outcome travels through ts.
        return null
    }
}
