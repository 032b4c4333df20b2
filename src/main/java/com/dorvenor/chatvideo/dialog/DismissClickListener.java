/*
 * Negative-button handler that closes the dialog it belongs to by passing it to
 * ReportClickListener.dismissDialog.
 */
package com.dorvenor.chatvideo.dialog;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ReportClickListener.dismissDialog(dialog, which);
    }
}
