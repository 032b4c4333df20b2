// Stand-in for the media-picker library's (com.melvora, "Lassi") MediaType (the types its callers name).
package com.melvora.domain.media

enum class MediaType {
    IMAGE
}
