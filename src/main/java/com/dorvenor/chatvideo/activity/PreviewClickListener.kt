package com.dorvenor.chatvideo.activity

import android.view.View
import com.giphy.sdk.ui.utils.GifUtils
import com.giphy.sdk.ui.views.GPHMediaPreview

class PreviewClickListener(
    private val action: Int,
    private val target: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Action 0 needs a MainActivity. Every other value needs a GPHMediaPreview.
        when (action) {
            0 -> MainActivity.showContextMenu(target as MainActivity, v)
            else -> {
                val preview = target as GPHMediaPreview
                val context = preview.a_4
                // When a_4 is null no intent is started, yet the preview is dismissed either way.
                if (context != null) {
                    context.startActivity(GifUtils.getViewGifIntent(preview.b_4))
                }
                preview.dismiss()
            }
        }
    }
}
