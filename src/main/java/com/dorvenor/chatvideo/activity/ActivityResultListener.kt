package com.dorvenor.chatvideo.activity

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.util.ListenerSet
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import com.google.firebase.messaging.FirebaseMessaging
import com.melvora.data.media.MiMedia
import com.melvora.domain.media.LassiConfig
import com.melvora.domain.media.LassiOption
import com.melvora.presentation.media.MediaFragment
import com.melvora.presentation.mediadirectory.FolderViewModel

/**
 * Each interface method casts target to the type it needs. Only onActivityResult reads action.
 */
class ActivityResultListener(private val action: Int, private val target: Any) :
    ActivityResultCallback<Any?>,
    ListenerSet.Event<Any>,
    BreadcrumbSource,
    FirebaseInstanceIdInternal.NewTokenListener{

    override fun invoke(p0: Any) {
        (p0 as AnalyticsListener).onSeekStarted(target as AnalyticsListener.EventTime)
    }

    override fun onActivityResult(p0: Any?) {
        when (action) {
            // Action 0 needs a PerfilActivity target and an ActivityResult.
            0 -> PerfilActivity.handleActivityResult(target as PerfilActivity, p0 as ActivityResult)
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

    override fun onNewToken(p0: String?) {
        val messaging = target as FirebaseMessaging
        messaging.h(p0)
    }

    override fun registerBreadcrumbHandler(p0: BreadcrumbHandler?) {
        val af = target as AnalyticsDeferredProxy
        // Holding af's lock keeps the check on c and the registration together against other code
        // locking af.
        synchronized(af) {
            // While c is the disabled source, the handler is also kept in d. It is still
            // registered with c in every case.
            if (af.c is DisabledBreadcrumbSource) {
                af.d.add(p0)
            }
            af.c.registerBreadcrumbHandler(p0)
        }
    }
}
