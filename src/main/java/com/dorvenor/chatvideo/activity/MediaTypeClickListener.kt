package com.dorvenor.chatvideo.activity

import android.view.KeyEvent
import android.view.View
import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.views.GPHMediaTypeView

class MediaTypeClickListener(
    private val target: KeyEvent.Callback,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Here the target comes first in the constructor, unlike the sibling listeners.
        when (action) {
            0 -> MainActivity.showMediaTypeChooser(target as MainActivity, v)
            else -> {
                val mediaTypeView = target as GPHMediaTypeView
                // The clicked view's tag must hold a GPHContentType, or this cast throws.
                mediaTypeView.gphContentType = v.tag as GPHContentType
                mediaTypeView.s.invoke(mediaTypeView.u)
            }
        }
    }
}
