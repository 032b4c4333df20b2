package com.galvolia.api;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Sends Galvolia file transfers over HTTP. Downloads write straight into the transfer's path, and
 * uploads post that file. Progress and results come back through the listener classes.
 */
public final class HttpFileTransferHandler implements Galvolia.FileTransferHandler {
    private int downloadCount = 0;
    /**
     * Uploads started and not yet ended; UploadProgressListener counts each one down when it ends.
     */
    int uploadCount = 0;
    /**
     * Static, so every handler instance shares one request queue. Requests run immediately only
     * when this is null.
     */
    private static GalvoliaHttp.Queue httpQueue = new GalvoliaHttp.Queue(4, 0);

    public HttpFileTransferHandler() {
        // The constructor registers the handler with Galvolia, so creating one is enough to receive
        // start and stop callbacks.
        Galvolia.addListener(this);
    }

    private int nextDownloadSeq(int seq) {
        return ++downloadCount;
    }

    private int nextUploadSeq(int seq) {
        return ++uploadCount;
    }

    private boolean startUpload(GalvoliaFileTransfer ft) {
        String url;
        long mid = ft.mid;
        // Once 5 uploads are under way, only transfers with a nonzero priority can start.
        if(uploadCount >= 5 && 0 == ft.priority) {
            return false;
        }

        // Only http and https upload URLs are accepted. The scheme is compared case-insensitively.
        url = Galvolia.getUploadUrl();
        if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
            return false;

        Bundle b = new Bundle();
        b.putString("op", "upload");
        b.putString("auth", Galvolia.getUploadAuthToken());
        b.putString("sender", Galvolia.getAddress());
        b.putLong("uid", Galvolia.getUid());
        b.putLong("mid", mid);

        b.putLong("source", ft.source);

        // Counted only after every check has passed, so a rejected upload does not raise the
        // count.
        uploadCount++;
        GalvoliaHttp h = new GalvoliaHttp();
        h.url = url;
        h.postBundle = b;
        h.uploadFile = ft.getPath();
        // The server receives the file in the multipart field named photo.
        h.uploadFileField = "photo";
        h.other = ft;
        // Stored so that Galvolia_onStopFileTransfer can find and cancel this request.
        ft.setFileTransferContext(h);
        h.listener = new UploadProgressListener(this);
        if(null != httpQueue)
            httpQueue.queue(h);
        else
            h.execute();
        return true;
    }

    private boolean startDownload(GalvoliaFileTransfer ft) {
        String url;

        // Any origin other than 0 or 3 is started only when the priority is nonzero.
        if(0 != ft.origin && 3 != ft.origin && 0 == ft.priority) {
            return false;
        }

        // Incremented before the URL checks, so a download rejected below still counts.
        downloadCount++;

        url = ft.getUrl();
        if(TextUtils.isEmpty(url))
            return false;

        if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
            return false;

        GalvoliaHttp h = new GalvoliaHttp();
        h.url = url;
        h.downloadFile = ft.getPath(); //download directly into file
        // resume becomes FLAG_RESUME in HttpRequestManager.start, so a partial file is continued;
        // up to 10 retries.
        h.resume = true;
        h.maxRetries = 10;
        h.other = ft;
        ft.setFileTransferContext(h);
        h.listener = new DownloadProgressListener(this);
        if(null != httpQueue)
            httpQueue.queue(h);
        else
            h.execute();
        return true;
    }

    /**
     * Starts an HTTP download or upload for the given file transfer.
     *
     * @return true if the transfer was started, false otherwise
     */
    @Override
    public final boolean Galvolia_onStartFileTransfer(GalvoliaFileTransfer ft) {
        String url;
        if(!ft.upload) {
            // Same priority gate and URL checks as startDownload.
            if(0 != ft.origin && 3 != ft.origin && 0 == ft.priority)
                return false;

            // Incremented before the URL checks, as in startDownload.
            downloadCount++;

            url = ft.getUrl();
            if(TextUtils.isEmpty(url))
                return false;

            if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
                return false;

            GalvoliaHttp h = new GalvoliaHttp();
            h.url = url;
            h.downloadFile = ft.getPath(); //download directly into file
            h.resume = true;
            h.maxRetries = 10;
            h.other = ft;
            ft.setFileTransferContext(h);
            h.listener = new DownloadProgressListener(this);
            if(null != httpQueue)
                httpQueue.queue(h);
            else
                h.execute();
            return true;
        }


        long mid = ft.mid;
        // Same upload gate as startUpload: with 5 or more uploads under way, a zero-priority
        // transfer is refused.
        if(uploadCount >= 5 && 0 == ft.priority) {
            return false;
        }

        url = Galvolia.getUploadUrl();
        if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
            return false;

        Bundle b = new Bundle();
        b.putString("op", "upload");
        b.putString("auth", Galvolia.getUploadAuthToken());
        b.putString("sender", Galvolia.getAddress());
        b.putLong("uid", Galvolia.getUid());
        b.putLong("mid", mid);

        b.putLong("source", ft.source);

        // Counted only once the upload URL has been accepted.
        uploadCount++;
        GalvoliaHttp h = new GalvoliaHttp();
        h.url = url;
        h.postBundle = b;
        h.uploadFile = ft.getPath();
        h.uploadFileField = "photo";
        h.other = ft;
        // The stored request is what the stop callback cancels.
        ft.setFileTransferContext(h);
        h.listener = new UploadProgressListener(this);
        if(null != httpQueue)
            httpQueue.queue(h);
        else
            h.execute();
        return true;
    }

    /**
     * Cancels the HTTP request of the given file transfer, if any.
     *
     * @return always true
     */
    @Override
    public final boolean Galvolia_onStopFileTransfer(GalvoliaFileTransfer ft) {
        // Null when this transfer never reached the point of starting a request.
        GalvoliaHttp o = (GalvoliaHttp) ft.getFileTransferContext();
        if(null != o) o.cancel();
        // Returns true even when there was no request to cancel.
        return true;
    }

}
