package app.runnable

import android.util.Log
import androidx.core.widget.ContentLoadingProgressBar
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.giphy.sdk.analytics.batching.PingbackSubmissionQueue
import com.google.android.material.internal.ViewUtils
import com.google.android.material.search.SearchView
import com.google.firebase.installations.FirebaseInstallations
import com.galvolia.calls.api.GalvoliaCapturer
import com.pedro.encoder.input.gl.render.filters.AndroidViewFilterRender
import com.pedro.rtmp.utils.socket.TcpTunneledSocket
import java.io.IOException
import java.util.zip.ZipInputStream

/** Runs one of several posted actions on [target], chosen by [kind]. */
class ActionRunnable(val kind: Int, val target: Any) : Runnable {
    /**
     * Every kind not matched below falls to the socket branch, so the cast there throws
     * ClassCastException for any other target.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val progressBar = target as ContentLoadingProgressBar
                progressBar.a = -1L
                progressBar.d = false
                // Pending e is cancelled before f may be posted.
                progressBar.removeCallbacks(progressBar.e)
                progressBar.b = false
                // c is set right after posting, so repeated runs queue f only once until
                // TaskRunnable kind 0 clears c.
                if (!progressBar.c) {
                    progressBar.postDelayed(progressBar.f, 500L)
                    progressBar.c = true
                }
            }
            1 -> {
                LottieCompositionFactory.n(target as ZipInputStream)
            }
            2 -> {
                LottieDrawable.o(target as LottieDrawable)
            }
            3 -> {
                val queue = target as PingbackSubmissionQueue
                val companion = PingbackSubmissionQueue.Companion
                queue.a()
            }
            4 -> {
                val view = target as SearchView
                val editText = view.j
                if (editText.requestFocus()) {
                    // 8 is AccessibilityEvent.TYPE_VIEW_FOCUSED, sent only when focus was actually
                    // taken; the keyboard is requested either way.
                    editText.sendAccessibilityEvent(8)
                }
                ViewUtils.showKeyboard(editText, view.z)
            }
            5 -> {
                val firebaseInstallations = target as FirebaseInstallations
                val m = FirebaseInstallations.m
                firebaseInstallations.b(false)
            }
            6 -> {
                GalvoliaCapturer.g(target as GalvoliaCapturer)
            }
            7 -> {
                AndroidViewFilterRender.a(target as AndroidViewFilterRender)
            }
            else -> {
                val socket = target as TcpTunneledSocket
                try {
                    // g is read here before finally clears it, so the close request uses the
                    // current value.
                    socket.c("close/" + socket.g, socket.d_3, byteArrayOf(0))
                    Log.i(socket.e, "Close success")
                } catch (e: IOException) {
                    Log.e(socket.e, "Close request failed: " + e.message)
                } finally {
                    // i and g are reset whether or not the close request succeeded.
                    socket.i.set(0L)
                    socket.g = ""
                }
            }
        }
    }
}
