package com.dorvenor.chatvideo.fragment

import com.giphy.sdk.ui.views.GPHMediaPreview

// Click listener that forwards to a single target object.
// <kind> selects which forwarding behavior onClick performs.
class ClickForwarder(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        // Any kind other than 0 treats target as a GPHMediaPreview, so a mismatched target throws
        // ClassCastException.
        when (kind) {
            0 -> ChatFragment.handleScrollToBottomClick(target as ChatFragment, view)
            else -> (target as GPHMediaPreview).run { dismiss() }
        }
    }
}
