// Stand-in for the media-picker library's (com.melvora, "Lassi") builder, with the members ChatFragment
// calls. build() returns an Intent to the stand-in picker (presentation.picker.MediaPickerActivity),
// which returns the picked file as an ArrayList<MiMedia> under "selected_media".
package com.melvora.presentation.builder

import android.content.Context
import android.content.Intent
import com.melvora.domain.media.LassiOption
import com.melvora.domain.media.MediaType
import com.melvora.presentation.picker.MediaPickerActivity
import com.melvora.presentation.picker.PickerConfig

class Lassi(private val context: Context) {
    private val config = PickerConfig()

    fun with(option: LassiOption) = apply { config.option = option }
    fun setMaxCount(maxCount: Int) = apply { config.maxCount = maxCount }
    fun setGridSize(gridSize: Int) = apply { config.gridSize = gridSize }
    fun setMediaType(mediaType: MediaType) = apply { config.mediaType = mediaType }
    fun setGalleryBackgroundColor(colorRes: Int) = apply { config.galleryBackgroundColor = colorRes }
    fun setStatusBarColor(colorRes: Int) = apply { config.statusBarColor = colorRes }
    fun setToolbarColor(colorRes: Int) = apply { config.toolbarColor = colorRes }
    fun setToolbarResourceColor(colorRes: Int) = apply { config.toolbarResourceColor = colorRes }
    fun setProgressBarColor(colorRes: Int) = apply { config.progressBarColor = colorRes }
    fun setPlaceHolder(drawableRes: Int) = apply { config.placeHolder = drawableRes }
    fun setErrorDrawable(drawableRes: Int) = apply { config.errorDrawable = drawableRes }
    fun setSelectionDrawable(drawableRes: Int) = apply { config.selectionDrawable = drawableRes }

    // Crop options: the stand-in has no crop screen, so the picked file is returned as it is.
    fun enableFlip() = apply { config.enableFlip = true }
    fun enableRotate() = apply { config.enableRotate = true }

    fun build(): Intent =
        Intent(context, MediaPickerActivity::class.java).putExtra(PickerConfig.EXTRA, config)
}
