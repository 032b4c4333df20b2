/*
 * On completion (100 percent in state 1) the response body is parsed as JSON for "url" and
 * "result", and bad JSON or a missing key counts as failure. Completion and a negative percent
 * both decrement the handler's uploadCount, which gates new zero-priority uploads at five, before
 * setting the transfer's result; any other percent is forwarded as progress.
 */
package com.galvolia.api;

import org.json.JSONObject;

/**
 * Converts GalvoliaHttp progress into file-transfer results. The transfer is read from h.other,
 * which was set when the upload started.
 */
final class UploadProgressListener implements GalvoliaHttp.Listener {
    final HttpFileTransferHandler mHandler;

    public UploadProgressListener(HttpFileTransferHandler instance) {
        mHandler = instance;
    }

    @Override
    public final boolean Galvolia_onHttpProgress(GalvoliaHttp h, int state, int percent) {
        GalvoliaFileTransfer ft = (GalvoliaFileTransfer) h.other;
        boolean success = false;
        String url = null;
        if(100 == percent && 1 == state) {
            String jstring = h.getDataString();
            try {
                JSONObject jo = new JSONObject(jstring);
                url = jo.getString("url");
                success = jo.getBoolean("result");
            } catch (Exception e) {
                success = false;
            }

            mHandler.uploadCount--;
            ft.setResult(success, url);
            return true;
        }

        if(percent<0) {
            mHandler.uploadCount--;
            ft.setResult(false, url);
            return true;
        }

        ft.setProgress(percent);

        return true;
    }
}
