package coil.request

import android.graphics.drawable.Drawable
import coil.decode.DataSource
import coil.memory.MemoryCache

/**
 * The result of an image request.
 */
sealed class ImageResult {

    /** The [ImageRequest] that created this result. */
    abstract val request: ImageRequest

    /**
     * The resulting [Drawable], or null.
     */
    abstract val drawable: Drawable?

    data class Metadata(

        /** The memory cache key of the image, if any */
        val memoryCacheKey: MemoryCache.Key?,

        /** True if the image was sampled, false otherwise. */
        val isSampled: Boolean,

        /** The [DataSource] the image was loaded from */
        val dataSource: DataSource,

        /** True if a placeholder memory cache key is present, false otherwise. */
        val isPlaceholderMemoryCacheKeyPresent: Boolean
    )
}
