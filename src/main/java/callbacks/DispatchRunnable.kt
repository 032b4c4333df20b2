package callbacks

import android.content.Context

import androidx.core.location.LocationManagerCompat
import androidx.room.QueryInterceptorDatabase

import com.facebook.appevents.UserDataStore
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.firebase.perf.config.DeviceCacheManager

import java.util.concurrent.Executor

/**
 * Runs one of several small tasks, selected by [kind].
 */
class DispatchRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable
{
    override fun run()
    {
        // kind picks the branch; first and second must have the types that branch casts to, or run
        // throws ClassCastException.
        when (kind)
        {
            0 ->
            {
                val callback = first as LocationManagerCompat.j_2
                // Only notify while the callback is still bound to the same executor.
                if (callback.c === second as Executor?)
                    callback.b.onStarted()
            }
            // The query is reported with no bind arguments.
            1 -> (first as QueryInterceptorDatabase).c.onQuery(second as String, emptyList())
            2 -> UserDataStore.a(first as String, second as String)
            3 -> Util.castNonNull((first as VideoRendererEventListener.EventDispatcher).b).onVideoEnabled(second as DecoderCounters?)
            else ->
            {
                val cacheManager = first as DeviceCacheManager
                val context = second as Context?
                if (cacheManager.a == null && context != null)
                    // The preferences are loaded at most once, and only when a context is given;
                    // mode 0 is Context.MODE_PRIVATE.
                    cacheManager.a = context.getSharedPreferences("FirebasePerfSharedPrefs", 0)
            }
        }
    }
}
