/*
 * Routes an AlertDialog button click, with its dialog and button index, to
 * MainActivity.dismissDialog.
 */
package com.dorvenor.chatvideo.activity;

import android.content.DialogInterface;

public final class DialogClickDelegate implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.dismissDialog(dialog, which);
    }
}
