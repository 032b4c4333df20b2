// Stand-in for the media-picker library's (com.melvora, "Lassi") CameraView: a plain view, so that
// FragmentCameraBinding and its layout compile and inflate. It opens no camera.
package com.melvora.presentation.cameraview.controls

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
