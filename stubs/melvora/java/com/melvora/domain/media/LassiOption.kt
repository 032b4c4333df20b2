// Stand-in for the media-picker library's (com.melvora, "Lassi") LassiOption (the options its callers name).
package com.melvora.domain.media

enum class LassiOption {
    GALLERY,
    CAMERA_AND_GALLERY
}
