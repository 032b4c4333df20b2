package com.dorvenor.chatvideo.activity

import android.view.View
import com.giphy.sdk.ui.pagination.NetworkStateItemViewHolder
import com.giphy.sdk.ui.views.GPHMediaPreview
import com.google.android.material.search.SearchView

class ActionClickListener(
    private val action: Int,
    private val target: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Each action expects a specific target type, and a mismatched pair throws
        // ClassCastException. Every action above 2 treats the target as a SearchView.
        when (action) {
            0 -> MainActivity.toggleMute(target as MainActivity, v)
            1 -> (target as NetworkStateItemViewHolder).a_4.invoke()
            2 -> {
                val preview = target as GPHMediaPreview
                val user = preview.b_4.user
                // With no user nothing is forwarded, but the preview is still dismissed.
                if (user != null) {
                    preview.f.invoke(user.username)
                }
                preview.dismiss()
            }
            else -> (target as SearchView).show()
        }
    }
}
