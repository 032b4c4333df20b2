package callbacks

import android.content.Context
import android.location.GnssStatus

import androidx.core.location.GnssStatusCompat
import androidx.core.location.LocationManagerCompat
import androidx.room.QueryInterceptorDatabase
import androidx.room.QueryInterceptorProgram
import androidx.sqlite.db.SupportSQLiteQuery

import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

import org.webrtc.EglRenderer

/**
 * Runs one of several small tasks, selected by [kind].
 */
class ArgsDispatchRunnable(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?
) : Runnable
{
    override fun run()
    {
        // kind picks the branch; first, second and third must match the types that branch casts
        // to, or run throws ClassCastException.
        when (kind)
        {
            0 ->
            {
                val callback = first as LocationManagerCompat.n_2
                // Only notify while the callback is still bound to the same executor.
                if (callback.b === second as Executor?)
                    // The framework GnssStatus is wrapped so the callback receives the compat
                    // type.
                    callback.a.onSatelliteStatusChanged(GnssStatusCompat.wrap(third as GnssStatus))
            }
            // Reports the query's SQL together with the argument values cached on the program.
            1 -> (first as QueryInterceptorDatabase).c.onQuery((second as SupportSQLiteQuery).sql, (third as QueryInterceptorProgram).bindArgsCache)
            2 -> SessionManager.a(first as SessionManager?, second as Context?, third as PerfSession?)
            else -> EglRenderer.c(first as EglRenderer?, second as CountDownLatch?, third as EglRenderer.FrameListener?)
        }
    }
}
