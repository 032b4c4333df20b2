// Stand-in for the media-picker library's (com.melvora, "Lassi") CropImageView: a plain view, so that
// CropImageActivityBinding and its layout compile and inflate. No cropping.
package com.melvora.presentation.cropper

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
