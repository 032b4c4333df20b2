package com.dorvenor.chatvideo.fragment

import androidx.activity.result.ActivityResult

// Forwards an activity result to a single target object.
// <kind> selects which branch onActivityResult takes.
class CallbackForwarder(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : androidx.activity.result.ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (kind) {
            // Kind 0 expects a ChatFragment and an ActivityResult.
            0 -> ChatFragment.handleGalleryResult(target as ChatFragment, result as ActivityResult)
        }
    }
}
