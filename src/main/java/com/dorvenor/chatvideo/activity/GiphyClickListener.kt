// The GiphyDialogView members used below are internal to the Giphy UI module.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dorvenor.chatvideo.activity

import android.view.View
import com.giphy.sdk.analytics.models.enums.ActionType
import com.giphy.sdk.ui.views.GPHMediaPreview
import com.giphy.sdk.ui.views.dialogview.GiphyDialogView

class GiphyClickListener(
    private val action: Int,
    private val target: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Action 0 needs a MainActivity and action 1 a GPHMediaPreview. Any other value needs a
        // GiphyDialogView.
        when (action) {
            0 -> MainActivity.toggleDialog(target as MainActivity, v)
            1 -> {
                val preview = target as GPHMediaPreview
                preview.h.invoke(preview.b_4)
                preview.dismiss()
            }
            else -> {
                val dialogView = target as GiphyDialogView
                // The binding or its view may be absent. In that case the click neither tracks nor
                // delivers anything.
                val media = dialogView.attributionViewBinding?.gphGifView?.media
                if (media != null) {
                    // The media is recorded as SENT before it is handed on for delivery.
                    dialogView.gifsRecyclerView.gifTrackingManager.trackMedia(media, ActionType.SENT)
                    dialogView.deliverGif(media)
                }
            }
        }
    }
}
