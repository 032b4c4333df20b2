/*
 * One HTTP request held as public fields: request settings the native stack reads and state fields
 * it writes back. execute and cancel go through HttpRequestManager. The nested Queue limits
 * concurrency with a JobQueue. queue() attaches itself to the request and adds it, and the
 * JobQueue starts the request through Galvolia_onJobExecute. onFinished must then be called for
 * the request so the next waiting one can run. reset clears only the state fields, so the same
 * object with its settings can be started again.
 */
package com.galvolia.api;

import android.os.Bundle;
import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;

/**
 * One HTTP request, run by the native stack through HttpRequestManager; progress and the result
 * come back to the listener.
 */
public class GalvoliaHttp {

    public interface Listener {
        boolean Galvolia_onHttpProgress(GalvoliaHttp http, int state, int percent);
    }

    /**
     * Runs at most maxRunning requests at once (JobQueue); a finished one starts the next waiting.
     */
    public static class Queue implements JobQueue.JobListener<GalvoliaHttp> {
        private final JobQueue<GalvoliaHttp> jobs;

        public Queue(int maxRunning, int maxWaiting) {
            // Passing itself as the listener lets the JobQueue call back into it to start or abort
            // each request.
            jobs = new JobQueue<>(maxRunning, maxWaiting, this);
        }

        public boolean queue(GalvoliaHttp http) {
            return queue(http, JobQueue.MODE_DEFAULT);
        }

        public boolean queue(GalvoliaHttp http, int mode) {
            // The request's queue field is set before it is added, so it is in place whenever the
            // job starts.
            http.queue = this;
            return jobs.add(http, mode);
        }

        public void cancel(GalvoliaHttp http) {
            jobs.remove(http);
        }

        public void onFinished(GalvoliaHttp http) {
            jobs.finish(http);
        }

        @Override
        public boolean Galvolia_onJobAbort(GalvoliaHttp http) {
            // Aborting is always allowed, and nothing is cleaned up here.
            return true;
        }

        @Override
        public boolean Galvolia_onJobExecute(GalvoliaHttp http) {
            // Starts the request exactly as execute() does, with the same false second argument.
            return HttpRequestManager.start(http, false);
        }
    }

    public static String urlEncode(Bundle bundle) {
        // Form-encodes the bundle through the manager.
        return HttpRequestManager.encodeBundle(bundle);
    }

    // request
    public String url = null;
    public String proxy = null;
    public String contentType = null;
    public String cookie = null;
    public String caCertificateFile = null;
    public String downloadFile = null;
    public String uploadFile = null;
    public String uploadFileField = null;
    public String uploadFileOffsetField = null;
    public String uploadFileName = null;
    public String uploadFileType = null;
    public String uploadFileCheckUrl = null;
    public String extraHeaders = null;
    public String userAgent = null;
    public String referrer = null;
    public String origin = null;
    public String encoding = null;
    public String cacheControl = null;
    public String accept = null;
    public Bundle postBundle = null;
    public byte[] post = null;
    public Object other = null;
    /**
     * Receives progress with the request itself, its state and a percentage.
     */
    public Listener listener = null;

    public boolean resume = false;
    public boolean headerOnly = false;
    public boolean sendCacheHeader = false;
    public boolean persistent = false;
    public boolean background = false;
    public boolean put = false;
    public boolean readCache = false;
    public boolean readCacheForced = false;
    public boolean updateCache = false;
    public boolean updateCacheForced = false;
    public boolean onMainThread = false;
    public boolean notifyOnCompleteOnly = false;

    public int bufferSize = 0;
    public int maxRedirects = 0;
    public int maxRetries = 0;
    public long connectionTimeout = 0;
    public long headerTimeout = 0;
    public long bodyTimeout = 0;
    public long downloadOffset = 0;
    public long downloadEnd = 0;
    public long uploadOffset = 0;
    public long uploadEnd = 0;
    public long ims = 0;

    // state
    public long requestId = 0;
    public long ts = 0;
    public long offset = 0;
    public long contentLength = 0;
    public long respFlag = 0;
    public int result = 0;
    public int respCode = 0;
    public int errorCode = 0;
    public int contentAge = 0;
    public int state = 0;
    public int progress = 0;
    public String error = null;
    public String respEncoding = null;
    public String respDisposition = null;
    public String respETag = null;
    public boolean respCached = false;
    public boolean cancelled = false;
    public boolean blocking = false;
    public boolean concatData = false;
    public byte[] data = null;
    public Queue queue = null;
    public Handler handler = null;
    public Semaphore semaphore = null;

    public boolean execute() {
        // Starts the request directly, without any Queue's limit.
        return HttpRequestManager.start(this, false);
    }

    public void cancel() {
        // Goes only through the manager; a request waiting in a Queue is taken off it only by
        // Queue.cancel.
        HttpRequestManager.cancelRequest(this);
    }

    /**
     * Clears the state of a previous run so the request can be started again.
     */
    public void reset() {
        // Only the state fields are cleared; the settings, listener, queue and handler stay.
        requestId = 0;
        ts = 0;
        offset = 0;
        contentLength = 0;
        respFlag = 0;
        result = 0;
        respCode = 0;
        errorCode = 0;
        contentAge = 0;
        state = 0;
        progress = 0;
        error = null;
        respEncoding = null;
        respDisposition = null;
        respETag = null;
        respCached = false;
        cancelled = false;
        blocking = false;
        concatData = false;
        data = null;
        // The semaphore is cleared, but the handler stays.
        semaphore = null;
    }

    public String getDataString() {
        if (null == data) return null;
        // Always decodes as UTF-8, whatever respEncoding says; bytes that aren't valid UTF-8
        // become replacement characters.
        return new String(data, StandardCharsets.UTF_8);
    }
}
