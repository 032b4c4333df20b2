/*
 * Routes a dialog button press to MainActivity.selectReportReason with the target array and the
 * pressed index; any other action value does nothing.
 */
package com.dorvenor.chatvideo.activity

import android.content.DialogInterface

class DialogClickListener(
    private val action: Int,
    private val target: Any,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            // Action 0 needs an IntArray target.
            0 -> MainActivity.selectReportReason(target as IntArray, dialog, which)
        }
    }
}
