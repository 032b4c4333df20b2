package com.dorvenor.chatvideo.activity

import android.content.DialogInterface
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.melvora.presentation.mediadirectory.FolderFragment

class  DialogClickListener(
    private val action: Int,
    private val target: Any,
) : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface?, p1: Int) {
        when (action) {
            // Action 0 needs an IntArray target. Every other value needs a FolderFragment.
            0 -> MainActivity.showReportMessage(target as IntArray, p0, p1)
            else -> {
                val fragment: Fragment = target as FolderFragment
                val activity: ComponentActivity? = fragment.activity
                // A detached fragment has no activity, and then the click does nothing.
                if (activity != null) {
                    activity.onBackPressed()
                }
            }
        }
    }
}
