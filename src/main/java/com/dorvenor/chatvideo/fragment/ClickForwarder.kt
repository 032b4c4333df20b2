package com.dorvenor.chatvideo.fragment

// Click listener that forwards to a single target object.
// <kind> selects which forwarding behavior onClick performs.
class ClickForwarder(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        when (kind) {
            0 -> ChatFragment.handleScrollToBottomClick(target as ChatFragment, view)
        }
    }
}
