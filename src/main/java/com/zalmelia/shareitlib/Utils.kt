/*
 * Downloads an image URL to a Glide cache file off the main thread. The file is then exposed
 * through FileProvider under an authority built from packageName, and the Uri is delivered on the
 * main thread.
 */
package com.zalmelia.shareitlib

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target

/**
 * Internal use only.
 */
internal fun Context.getUriFromImageUrl(
    url: String,
    onFail: (Throwable) -> Unit,
    onUriReady: (Uri) -> Unit
) {
    CoroutinesManager.onIOThread {
        try {
            val file = Glide.with(this)
                .downloadOnly()
                .load(url)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get()
            // Throws if no provider is registered under this authority, and that error reaches
            // onFail.
            val uri = FileProvider.getUriForFile(
                this,
                packageName + ".library.file.provider",
                file
            )
            CoroutinesManager.onMainThread { onUriReady(uri) }
        }catch (t: Throwable){
            // Unlike success, onFail runs without the onMainThread hop.
            onFail(t)
        }
    }
}
