// Stand-in for the media-picker library's (com.melvora, "Lassi") Logger, written from its caller
// (common/extenstions/LiveDataExt.kt).
package com.melvora.common.utils

import android.util.Log

object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
