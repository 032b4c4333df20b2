package com.dorvenor.chatvideo.activity

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * onActivityResult casts target to the type it needs and reads action.
 */
class ActivityResultListener(private val action: Int, private val target: Any) :
    ActivityResultCallback<Any?> {

    override fun onActivityResult(result: Any?) {
        when (action) {
            // Action 0 needs a PerfilActivity target and an ActivityResult.
            0 -> PerfilActivity.handleActivityResult(target as PerfilActivity, result as ActivityResult)
        }
    }
}
