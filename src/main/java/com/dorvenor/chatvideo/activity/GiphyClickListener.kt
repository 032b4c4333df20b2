/*
 * Forwards a view click to MainActivity.toggleViewersSheet when action is 0; any other action
 * value leaves the click unhandled.
 */
package com.dorvenor.chatvideo.activity

import android.view.View

class GiphyClickListener(
    private val action: Int,
    private val target: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Action 0 needs a MainActivity.
        when (action) {
            0 -> MainActivity.toggleViewersSheet(target as MainActivity, v)
        }
    }
}
