/*
 * Sends a view click to MainActivity.shareLive for action 0; the constructor takes target before
 * action, unlike the other listeners here.
 */
package com.dorvenor.chatvideo.activity

import android.view.KeyEvent
import android.view.View

class MediaTypeClickListener(
    private val target: KeyEvent.Callback,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> MainActivity.shareLive(target as MainActivity, v)
        }
    }
}
