package com.dorvenor.chatvideo.fragment

import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import com.melvora.R
import com.melvora.presentation.docs.DocsFragment
import listeners.StorageRationaleCancelListener
import listeners.StorageRationaleOkListener

// Forwards several callback interfaces to a single target object.
// <kind> selects which branch onActivityResult takes.
class CallbackForwarder(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : androidx.activity.result.ActivityResultCallback<Any?>,
    com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection<Any?>,
    com.pedro.encoder.input.video.GetCameraData,
    com.google.android.gms.tasks.Continuation<Any?, Boolean> {
    /**
     * Ignores kind: this callback always requires target to be an EventStore.
     */
    override fun execute(): Any? = (target as com.google.android.datatransport.runtime.scheduling.persistence.EventStore).cleanUp()
    /**
     * Ignores kind: target must be a Camera1Base here.
     */
    override fun inputYUVData(frame: com.pedro.encoder.Frame) = com.pedro.library.base.Camera1Base.a(target as com.pedro.library.base.Camera1Base, frame)
    override fun onActivityResult(result: Any?) {
        when (kind) {
            // Kind 0 expects a ChatFragment and an ActivityResult. Other kinds expect a
            // DocsFragment and a permission map.
            0 -> ChatFragment.handleGalleryResult(target as ChatFragment, result as ActivityResult)
            else -> (target as DocsFragment).run {
                // Fetches the docs when every requested permission was granted,
                // otherwise shows the storage permission rationale.
                val granted = (result as Map<*, *>).values.all { it as Boolean }
                // An empty permission map counts as granted, because all() is true when there are
                // no elements.
                if (granted)
                    viewModel.fetchDocs()
                else {
                    val builder = AlertDialog.Builder(requireContext(), R.style.dialogTheme)
                    builder.setMessage(R.string.storage_permission_rational)
                    builder.setCancelable(false)
                    builder.setPositiveButton(R.string.ok, StorageRationaleOkListener(this))
                    builder.setNegativeButton(R.string.cancel, StorageRationaleCancelListener(this))
                    val alertDialog = builder.create()
                    // Both the builder and the created dialog are non-cancelable, so only the OK
                    // or Cancel button dismisses it.
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                }
            }
        }
    }
    // Reports whether the Crashlytics report was enqueued, deleting its file on success.
    override fun then(task: com.google.android.gms.tasks.Task<Any?>): Boolean {
        (target as com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator)
            .run {
                if (task.isSuccessful()) {
                    // A successful task must hold a CrashlyticsReportWithSessionId, or this cast
                    // throws.
                    val result = task.getResult() as com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
                    com.google.firebase.crashlytics.internal.Logger.getLogger().d(
                        "Crashlytics report successfully enqueued to DataTransport: " +
                            result.getSessionId()
                    )
                    val reportFile = result.getReportFile()
                    // A failed delete only logs a warning. The report is still counted as
                    // enqueued.
                    if (reportFile.delete()) {
                        com.google.firebase.crashlytics.internal.Logger.getLogger().d(
                            "Deleted report file: " + reportFile.getPath()
                        )
                    } else {
                        com.google.firebase.crashlytics.internal.Logger.getLogger().w(
                            "Crashlytics could not delete report file: " + reportFile.getPath()
                        )
                    }
                    return true
                } else {
                    com.google.firebase.crashlytics.internal.Logger.getLogger().w(
                        "Crashlytics report could not be enqueued to DataTransport",
                        task.getException()
                    )
                    // Enqueue failure is logged with the task's exception and reported as false.
                    return false
                }
            }
    }
}
