/*
 * Turns GalvoliaHttp download progress into updates on the transfer stored in h.other: 100 percent
 * in state 1 (HttpRequestManager's running state) succeeds, a negative percent fails, and anything
 * else is passed on as progress.
 */
package com.galvolia.api;

final class DownloadProgressListener implements GalvoliaHttp.Listener {
    final HttpFileTransferHandler mHandler;

    public DownloadProgressListener(HttpFileTransferHandler instance) {
        mHandler = instance;
    }

    @Override
    public final boolean Galvolia_onHttpProgress(GalvoliaHttp h, int state, int percent) {
        GalvoliaFileTransfer ft = (GalvoliaFileTransfer) h.other;
        if(100 == percent && 1 == state) {
            ft.setResult(true, null);
            return true;
        }

        if(percent < 0) {
            ft.setResult(false, null);
            return true;
        }

        ft.setProgress(percent);
        return true;
    }

}
