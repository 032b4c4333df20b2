package callbacks

import android.location.Location
import android.os.Bundle
import android.util.Log

import androidx.core.location.LocationManagerCompat

import com.facebook.GraphRequest
import com.facebook.GraphRequestBatch
import com.facebook.appevents.codeless.CodelessLoggingEventListener
import com.facebook.internal.FetchedAppSettings
import com.facebook.internal.FetchedAppSettingsManager
import com.giphy.sdk.core.network.api.CompletionHandler
import com.giphy.sdk.core.threading.ApiTask

import dispatch.ErrorDispatchRunnable
import handlers.FailureDispatchRunnable

import java.io.InterruptedIOException
import java.util.ArrayList
import java.util.concurrent.ExecutionException

/**
 * Runs one of several small tasks, selected by [kind].
 */
class TaskDispatchRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable
{
    override fun run()
    {
        // kind picks the branch; first and second must match the types that branch casts to, or
        // run throws ClassCastException.
        when (kind)
        {
            0 ->
            {
                val listener = (first as LocationManagerCompat.m_2).a
                // Once the listener reference is null, nothing is delivered.
                if (listener != null)
                {
                    @Suppress("UNCHECKED_CAST")
                    listener.b.onLocationChanged(second as List<Location>)
                }
            }
            1 -> GraphRequest.Companion.b(first as ArrayList<GraphRequest>, second as GraphRequestBatch)
            // Arguments go in reverse order: the bundle first, then the string.
            2 -> CodelessLoggingEventListener.a(second as Bundle, first as String)
            3 -> FetchedAppSettingsManager.c(first as FetchedAppSettingsManager.FetchedAppSettingsCallback, second as FetchedAppSettings?)
            else ->
            {
                val task = first as ApiTask<*>
                val completionHandler = second as CompletionHandler<*>?
                try
                {
                    // The call runs on the current thread; results and errors are delivered
                    // through task.c.
                    val result = task.a.call()
                    // An interrupt during the call drops the result, even if the call returned
                    // normally.
                    if (Thread.currentThread().isInterrupted)
                        throw InterruptedException()

                    task.c.execute(ResultDispatchRunnable(2, completionHandler, result))
                }
                catch (cause: ExecutionException)
                {
                    // ExecutionException gets its own error runnable; all other non-interrupt
                    // throwables go to FailureDispatchRunnable below.
                    Log.e(ApiTask::class.java.name, "Unable to perform async task, cancelling…", cause)
                    task.c.execute(ErrorDispatchRunnable(2, completionHandler, cause))
                }
                catch (ignored: InterruptedIOException)
                {
                    // Interrupted tasks deliver nothing.
                }
                catch (ignored: InterruptedException)
                {
                    // Interrupted tasks deliver nothing.
                }
                catch (cause: Throwable)
                {
                    // Catches everything left, including errors, so every outcome except an
                    // interrupt reaches the handler.
                    task.c.execute(FailureDispatchRunnable(6, completionHandler, cause))
                }
            }
        }
    }
}
