package app.runnable

import android.os.Bundle
import androidx.core.widget.ContentLoadingProgressBar
import androidx.room.QueryInterceptorDatabase
import com.facebook.appevents.UserDataStore
import com.dorvenor.chatvideo.activity.PerfilActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.jobscheduling.g_2

/** Runs one of several posted tasks on [target], chosen by [kind]. */
class TaskRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val progressBar = target as ContentLoadingProgressBar
                // Clearing c lets ActionRunnable kind 0 post f again.
                progressBar.c = false
                if (!progressBar.d) {
                    progressBar.a = System.currentTimeMillis()
                    // 0 is View.VISIBLE; nothing happens while d is true.
                    progressBar.setVisibility(0)
                }
            }
            1 -> {
                val database = target as QueryInterceptorDatabase
                // Reported with an empty argument list.
                database.c.onQuery("END TRANSACTION", emptyList())
            }
            2 -> {
                val userData = target as Bundle
                UserDataStore.b(userData)
            }
            3 -> {
                val perfilActivity = target as PerfilActivity
                PerfilActivity.runPostedAction(perfilActivity)
            }
            else -> {
                val initializer = target as WorkInitializer
                val scavengeRunnable = g_2(initializer)
                // The g_2 task runs inside d's critical section.
                initializer.d.runCriticalSection(scavengeRunnable)
            }
        }
    }
}
