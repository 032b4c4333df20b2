package callbacks

import androidx.appcompat.widget.a0_2
import androidx.core.location.LocationManagerCompat

import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper
import com.facebook.appevents.suggestedevents.ViewOnClickListener
import com.giphy.sdk.core.network.api.CompletionHandler
import com.giphy.sdk.core.network.api.GPHApiClient
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoRendererEventListener

import java.util.concurrent.Executor

/**
 * Runs one of several small tasks, selected by [kind].
 */
class CallbackDispatchRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable
{
    override fun run()
    {
        // kind picks the branch; first and second must match the types that branch casts to, or
        // run throws ClassCastException.
        when (kind)
        {
            0 ->
            {
                val callback = first as LocationManagerCompat.j_2
                // Only notify while the callback is still bound to the same executor.
                if (callback.c === second as Executor?)
                    callback.b.onStopped()
            }
            1 -> InAppPurchaseBillingClientWrapper.a(first as InAppPurchaseBillingClientWrapper, second as Runnable)
            2 -> ViewOnClickListener.Companion.a(first as String, second as String)
            3 ->
            {
                val client = first as GPHApiClient
                val completionHandler = second as CompletionHandler<*>
                // The completion handler does not run on this thread; it is posted to the client's
                // completion executor.
                client.b.completionExecutor.execute(a0_2(4, completionHandler))
            }
            else -> Util.castNonNull((first as VideoRendererEventListener.EventDispatcher).b).onVideoDecoderReleased(second as String?)
        }
    }
}
