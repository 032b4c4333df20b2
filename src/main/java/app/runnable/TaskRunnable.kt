package app.runnable

import com.dorvenor.chatvideo.activity.PerfilActivity

/** Runs one of several posted tasks on [target], chosen by [kind]. */
class TaskRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            3 -> PerfilActivity.hideUploadAnim(target as PerfilActivity)
        }
    }
}
