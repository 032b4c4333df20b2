@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.media.fetch

import com.melvora.data.media.repository.MediaRepositoryImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Resumes the repository's media fetch-and-insert helper. */
class MediaFetchContinuation(
    val repository: MediaRepositoryImpl,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stored so the helper can read the resumed value.
        this.result = result
        // The sign bit marks a resumption, so the helper continues this continuation's state
        // instead of starting over.
        label = label or Int.MIN_VALUE
        val res = MediaRepositoryImpl.`_access$fetchAndInsertMediaHelper`(repository, 0L, this)
        return res
    }
}
