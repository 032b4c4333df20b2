package callbacks

import android.graphics.Canvas
import android.net.Uri
import android.util.Log

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.BundledExtractorsAdapter
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaExtractor
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.firebase.abt.AbtException
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import com.melvora.presentation.camera.CameraFragment
import com.pedro.encoder.Frame
import com.pedro.encoder.input.video.GetCameraData
import com.pedro.library.base.Camera1Base

import org.json.JSONException

/**
 * A single callback object implementing several interfaces; each implemented method
 * casts [target] to the type it works on and acts on it.
 */
class DelegatingCallback(val target: Any?) :
    Continuation<ConfigContainer, Boolean>, SuccessContinuation<ConfigContainer, ConfigFetchHandler.FetchResponse>,
    CancellationSignal.OnCancelListener, ExtractorsFactory,
    ProgressiveMediaExtractor.Factory, Deferred.DeferredHandler<FirebaseRemoteConfigInterop>, CanvasCompat.CanvasOperation,
    ActivityResultCallback<ActivityResult?>, GetCameraData
{
    // Each override casts target to its own type, so an instance only serves the interface
    // matching what it was built with; others throw ClassCastException.
    override fun then(task: Task<ConfigContainer>): Boolean
    {
        val remoteConfig = target as FirebaseRemoteConfig
        // A failed activation returns false and leaves all state untouched.
        if (!task.isSuccessful)
            return false

        // Cleared on every successful activation, before the result is read, so this happens even
        // when the container is null.
        remoteConfig.d.clear()
        val result = task.result
        if (result != null)
        {
            val abtExperiments = result.abtExperiments
            val abTesting = remoteConfig.b
            if (abTesting != null)
            {
                // Experiment update failures are logged and swallowed, so the rollout state below
                // is still published.
                try
                {
                    abTesting.replaceAllExperiments(FirebaseRemoteConfig.b(abtExperiments))
                }
                catch (e: JSONException)
                {
                    Log.e("FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.", e)
                }
                catch (e: AbtException)
                {
                    Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", e)
                }
            }
            // Runs only for a non-null container; a null one is logged and still returns true.
            remoteConfig.l.publishActiveRolloutsState(result)
        }
        else
        {
            Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.")
        }
        return true
    }

    // The fetched container is ignored; the result is always an already completed task holding
    // target.
    override fun then(result: ConfigContainer?): Task<ConfigFetchHandler.FetchResponse> =
        Tasks.forResult(target as ConfigFetchHandler.FetchResponse)

    override fun onCancel()
    {
        val listener = target as LocationManagerCompat.f_2
        // Only the first cancellation releases the listener.
        synchronized(listener)
        {
            if (listener.e)
                return
            listener.e = true
        }
        // Runs outside the lock; the flag set above lets only one caller reach this point.
        listener.d = null
        listener.a.removeUpdates(listener)
        // A pending timeout is removed so it cannot fire after cancellation.
        val timeoutRunnable = listener.f
        if (timeoutRunnable != null)
        {
            listener.c.removeCallbacks(timeoutRunnable)
            listener.f = null
        }
    }

    override fun createExtractors() = DefaultMediaSourceFactory.a(target as Format?)

    override fun createExtractors(uri: Uri?, responseHeaders: MutableMap<String, MutableList<String>>?) =
        com.google.android.exoplayer2.extractor.b_2.a(this, uri, responseHeaders)

    override fun handle(provider: Provider<FirebaseRemoteConfigInterop>)
    {
        val listener = target as CrashlyticsRemoteConfigListener
        // Subscribes the Crashlytics listener under the "firebase" key once the deferred provider
        // becomes available.
        provider.get().registerRolloutsStateSubscriber("firebase", listener)
        Logger.getLogger().d("Registering RemoteConfig Rollouts subscriber")
    }

    override fun createProgressiveMediaExtractor(playerId: PlayerId?): ProgressiveMediaExtractor =
        BundledExtractorsAdapter(target as ExtractorsFactory)

    override fun run(canvas: Canvas) = MaskableFrameLayout.a(target as MaskableFrameLayout?, canvas)

    override fun onActivityResult(result: ActivityResult?) =
        (target as CameraFragment).d()

    override fun inputYUVData(frame: Frame?) =
        Camera1Base.a(target as Camera1Base?, frame)
}
