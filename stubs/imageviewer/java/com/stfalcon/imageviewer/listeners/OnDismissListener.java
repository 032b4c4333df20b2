// Stand-in for StfalconImageViewer's OnDismissListener (com.stfalcon.imageviewer, not served here).
package com.stfalcon.imageviewer.listeners;

public interface OnDismissListener {
    void onDismiss();
}
