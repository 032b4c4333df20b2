// Stand-in for the media-picker library's (com.melvora, "Lassi") Result, written from its caller
// (common/extenstions/FlowExt.kt).
package com.melvora.data.common

sealed class Result<out T> {
    class Error(val throwable: Throwable) : Result<Nothing>()
}
