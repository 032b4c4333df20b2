package com.dorvenor.chatvideo.activity

import android.view.View

class ActionClickListener(
    private val action: Int,
    private val target: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Action 0 expects a MainActivity target, and a mismatched pair throws ClassCastException.
        when (action) {
            0 -> MainActivity.toggleMute(target as MainActivity, v)
        }
    }
}
