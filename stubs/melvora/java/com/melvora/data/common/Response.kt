// Stand-in for the media-picker library's (com.melvora, "Lassi") Response, written from its caller
// (common/extenstions/LiveDataExt.kt).
package com.melvora.data.common

sealed class Response<out T> {
    class Loading : Response<Nothing>()
    class Success<out T>(val data: T) : Response<T>()
    class Error(val throwable: Throwable) : Response<Nothing>()
}
