package callbacks

import android.os.Looper
import android.widget.Button

import androidx.core.location.LocationManagerCompat
import androidx.room.QueryInterceptorDatabase

import com.facebook.appevents.AppEvent
import com.facebook.appevents.ondeviceprocessing.OnDeviceProcessingManager
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.dorvenor.chatvideo.dialog.UserDialog
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.perf.session.gauges.CpuGaugeCollector
import com.google.firebase.perf.util.Timer
import com.google.firebase.remoteconfig.ConfigUpdate
import com.galvolia.calls.api.PeerConnectionClient

import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

import org.webrtc.EglRenderer
import org.webrtc.IceCandidate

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
            0 ->
            {
                val callback = first as LocationManagerCompat.n_2
                // Only notify while the callback is still bound to the same executor.
                if (callback.b === second as Executor?)
                    callback.a.onStopped()
            }
            // The query is reported with no bind arguments.
            1 -> (first as QueryInterceptorDatabase).c.onQuery(second as String, emptyList())
            2 -> OnDeviceProcessingManager.b(first as String, second as AppEvent)
            3 -> Task.Companion.a(first as ScheduledFuture<Void>, second as TaskCompletionSource<Void>)
            4 -> UserDialog.showFollowLabel(first as UserDialog?, second as Button?)
            5 ->
            {
                val helper = first as OfflineLicenseHelper
                val future = second as SettableFuture<Void?>?
                try
                {
                    // Completing with null signals that release finished; an exception from
                    // release completes the future exceptionally instead of escaping run.
                    helper.b.release()
                    future!!.set(null)
                }
                catch (e: Throwable)
                {
                    future!!.setException(e)
                }
            }
            // A null reading from b is skipped and never added to cpuMetricReadings.
            6 ->
            {
                (first as CpuGaugeCollector).b(second as Timer)?.let { (first as CpuGaugeCollector).cpuMetricReadings.add(it) }
            }
            // trySendBlocking blocks this thread until the channel takes the update or is closed;
            // the returned result is discarded.
            7 -> (first as ProducerScope<ConfigUpdate>).trySendBlocking(second as ConfigUpdate)
            8 -> PeerConnectionClient.c(first as PeerConnectionClient?, second as Array<IceCandidate>?)
            else -> EglRenderer.g(first as EglRenderer?, second as Looper?)
        }
    }
}
