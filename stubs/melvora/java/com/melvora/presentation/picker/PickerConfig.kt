// Part of the media-picker stand-in (com.melvora, "Lassi"): the options Lassi's builder collects,
// passed to MediaPickerActivity in its Intent. 0 means "not set" for the resource ids.
package com.melvora.presentation.picker

import com.melvora.domain.media.LassiOption
import com.melvora.domain.media.MediaType
import java.io.Serializable

class PickerConfig : Serializable {
    var option = LassiOption.GALLERY
    var maxCount = 1
    var gridSize = 3
    var mediaType = MediaType.IMAGE
    var galleryBackgroundColor = 0
    var statusBarColor = 0
    var toolbarColor = 0
    var toolbarResourceColor = 0
    var progressBarColor = 0
    var placeHolder = 0
    var errorDrawable = 0
    var selectionDrawable = 0
    var enableFlip = false
    var enableRotate = false

    companion object {
        const val EXTRA = "lassi_config"
    }
}
