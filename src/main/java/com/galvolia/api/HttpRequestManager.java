/*
 * Runs HTTP requests through the native http_request call and routes the native status and data
 * callbacks back to the GalvoliaHttp that started each one. start gives a request a random id,
 * stores it in pendingRequests, encodes its options as flag bits and a positional parameter array,
 * and can block until it ends. onStatus and onData find the request by id, update its fields and
 * notify its listener, inline or on the main looper. finish releases the per-run semaphore, drops
 * the map entry and tells the owning queue.
 */
package com.galvolia.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public final class HttpRequestManager {

    /**
     * setState maps native states onto the first three of these.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_WAITING = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_FAILED = 4;

    /**
     * Bit values ORed into the native flags by start; onStatus tests the response flags against
     * FLAG_CACHE_HEADER.
     */
    private static final int FLAG_HEADER_ONLY = 0x0001; //set for fetching only header
    private static final int FLAG_RESUME = 0x0004;
    private static final int FLAG_COMPRESSED = 0x0008;
    private static final int FLAG_CACHE_HEADER = 0x0010;
    private static final int FLAG_PERSISTENT = 0x0040;
    private static final int FLAG_PUT = 0x0080;
    private static final int FLAG_READ_CACHE = 0x0100;
    private static final int FLAG_UPDATE_CACHE = 0x0400;
    private static final int FLAG_READ_CACHE_FORCED = 0x0200;
    private static final int FLAG_UPDATE_CACHE_FORCED = 0x0800;
    private static final int FLAG_BUFFERED = 0x0010;
    private static final int FLAG_BACKGROUND = 0x10000;

    /**
     * An entry lives from start until finish. Concurrent, since requests start on any thread and
     * native callbacks look them up on theirs.
     */
    private static Map<Long, GalvoliaHttp> pendingRequests = new ConcurrentHashMap<>();
    private static int defaultCacheAge = 24*60*60; //1 day
    private static int logLevel = 0;

    /**
     * An unknown or cancelled id returns -1. Otherwise the response metadata is stored, and a
     * nonzero result ends the request: progress becomes -1, the listener hears now unless
     * notifyOnCompleteOnly defers it to finish, and finish runs. Result 0 leaves the request open
     * for onData.
     */
    public static int onStatus(long reqid, int result, int respCode, long respFlags, long offset, long clength, String error, String respEncoding, String respDisposition, String respETag, int cacheAge) {
        GalvoliaHttp h = pendingRequests.get(reqid);
        if (h == null) {
            return -1;
        }

        if(h.cancelled) {
            //already canceled
            return -1;
        }

        h.result = result;
        h.respCode = respCode;
        h.offset = offset;
        h.contentLength = clength;
        h.error = error;
        h.respEncoding = respEncoding;
        h.respDisposition = respDisposition;
        h.respETag = respETag;
        h.contentAge = cacheAge;
        h.respFlag = respFlags;

        if((respFlags & FLAG_CACHE_HEADER) > 0) {
            h.respCached = true;
        }

        if(0 != result) {
            h.progress = -1;
            if(h.notifyOnCompleteOnly) {
                //listener is notified in finish()
            }
            else
            {
                notifyListener(h);
            }

            finish(h);
        }

        return 0;
    }

    /**
     * A second call does nothing. The cancelled flag makes later callbacks return -1, and a queued
     * request is also withdrawn from its queue.
     */
    public static void cancelRequest(GalvoliaHttp h) {
        if(h.cancelled) return;
        h.cancelled = true;

        if(null != h.queue)
            h.queue.cancel(h);
    }

    public static int onData(long requestId, int state, int progress, byte[] data) {
        int result = 0;
        GalvoliaHttp h = pendingRequests.get(requestId);
        if(h == null) {
            return -1;
        }

        // After a cancel only failure callbacks get through: progress 40 returns -1, while
        // progress -3 still runs the failure branch so that finish releases any waiter.
        if(h.cancelled && progress >= 0) {
            //already canceled
            return -1;
        }

        setState(h, state);

        // The negative progress becomes errorCode, and any data is taken as UTF-8 error text
        // rather than body.
        if(HttpRequestManager.STATE_FAILED == h.state || progress < 0) {
            h.result = -1;
            h.errorCode = progress;
            h.progress = -1;
            if(null != data) {
                try {
                    h.error = new String(data, "UTF-8");//if there is data, it is error string
                } catch (Exception ignored) {
                }
            }

            if(h.notifyOnCompleteOnly) {
                //listener is notified in finish()
            }
            else
            {
                notifyListener(h);
            }
            finish(h);
            return 0;
        }

        h.progress = progress;
        // Body bytes are kept only while running. With concatData, chunks of 3 and 5 bytes become
        // one 8-byte array; without it, each chunk replaces the last.
        if(null != data && HttpRequestManager.STATE_RUNNING == h.state) {
            if(null == h.data || !h.concatData) {
                h.data = data;
            } else {
                byte[] buf = new byte[h.data.length + data.length];
                System.arraycopy(h.data, 0, buf, 0, h.data.length);
                System.arraycopy(data, 0, buf, h.data.length, data.length);
                h.data = buf;
            }
        }

        // Passes on -1 when an inline listener asks to stop; with a handler this stays 0.
        if(!h.notifyOnCompleteOnly) {
            result = notifyListener(h);
        }

        // Ends on 100 percent while running, or on a nonzero result left by onStatus.
        if((100 == progress && HttpRequestManager.STATE_RUNNING == h.state) || 0 != h.result || progress < 0)
            finish(h);

        return result;
    }

    private static boolean queueAndWait(GalvoliaHttp http, GalvoliaHttp.Queue queue, int priority) {
        if(!submit(http, queue, priority)) return false;
        return waitForCompletion(http);
    }

    /**
     * Builds key=value pairs joined by &, URL-encoded as UTF-8, and a String[] becomes repeated
     * key[]= pairs. Example: op="upload" and ids={"a","b"} give op=upload&ids[]=a&ids[]=b, in
     * keySet order. A null bundle gives an empty string.
     */
    public static String encodeBundle(Bundle bundle) {
        String s = "";
        if(null == bundle) return s;
        for(String key : bundle.keySet()) {
            Object o = bundle.get(key);
            try {
                if(s.length() != 0) s += "&";
                if(o instanceof String[]) {
                    for (int i = 0; i < ((String[]) o).length; i++) {
                        if (i > 0) s += "&";
                        s += key + "[]=" + URLEncoder.encode(((String[]) o)[i].toString(), "UTF-8");
                    }
                } else {
                    s += key + "=" + URLEncoder.encode(o.toString(), "UTF-8");
                }
            } catch (Exception e) {
                continue;
            }
        }
        return s;
    }

    /**
     * Returns null if encoding throws.
     */
    public static String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static void setLogLevel(int l ) {
        logLevel = l;
    }

    // maps the native state to STATE_IDLE, STATE_RUNNING or STATE_WAITING
    private static void setState(GalvoliaHttp h, int state) {
        // Native 0 and 1 become idle, 2 and 3 running and 4 waiting; any other value leaves the
        // state as it was.
        if((state == 0) || (state == 1)) {
            h.state = HttpRequestManager.STATE_IDLE;
        } else if(state == 2 || state == 3){
            h.state = HttpRequestManager.STATE_RUNNING;
        } else if (state == 4) {
            h.state = HttpRequestManager.STATE_WAITING;
        }
    }

    /**
     * Blocks until finish releases the semaphore that start made for this run. Returns true only
     * for result 0.
     */
    public static boolean waitForCompletion(GalvoliaHttp http) {
        // start normally makes the semaphore; one is made here only if it is missing, and then
        // this waits for a later finish to release it.
        Semaphore semaphore = null != http.semaphore ? http.semaphore : (http.semaphore = new Semaphore(0));
        try {
            semaphore.acquireUninterruptibly();
        } catch (Exception e) {

        }

        return http.result == 0;
    }

    /**
     * Without a queue the request starts at once and does not block; with one, the queue decides
     * when it runs.
     */
    public static boolean submit(GalvoliaHttp http, GalvoliaHttp.Queue queue, int priority) {
        if(null == queue)
            return start(http, false);

        return queue.queue(http, priority);
    }

    public static boolean start(GalvoliaHttp h, boolean waitForCompletion) {
        JNIAPI jniApi = Galvolia.getJniApi();
        // Cleared first, so a GalvoliaHttp object can be submitted again.
        h.reset();
        // For main-thread delivery, listener calls are posted to the main looper, and a false
        // return cancels the request. The handler is kept when the request is started again.
        if(h.onMainThread && null == h.handler) {
            h.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message inputMessage) {
                    GalvoliaHttp http;
                    try {

                        http = (GalvoliaHttp) inputMessage.obj;
                    } catch (Exception e) {
                        return;
                    }

                    if(!http.listener.Galvolia_onHttpProgress(http, http.state, http.progress))
                        http.cancelled = true;

                    super.handleMessage(inputMessage);
                }
            };
        }

        // Registered before the native call so that callbacks arriving during it can find the
        // request.
        h.requestId = Galvolia.random();
        pendingRequests.put(h.requestId, h);
        long flags = 0;

        h.blocking = waitForCompletion;
        // Made before the native call, so a request that finishes during it still releases a waiter.
        h.semaphore = new Semaphore(0);
        //when waiting or notifying on completion only, concatenate the received data
        if(waitForCompletion || h.notifyOnCompleteOnly)
            h.concatData = true;

        if(h.headerOnly)
            flags |= FLAG_HEADER_ONLY;

        if(h.resume)
            flags |= FLAG_RESUME;

        if(h.sendCacheHeader)
            flags |= FLAG_CACHE_HEADER;

        if(h.persistent)
            flags |= FLAG_PERSISTENT;

        if(h.background)
            flags |= FLAG_BACKGROUND;

        if(h.put)
            flags |= FLAG_PUT;

        if(h.readCache) {
            if(h.readCacheForced)
                flags |= FLAG_READ_CACHE_FORCED;
        }
        else
            flags |= FLAG_READ_CACHE;

        if(h.updateCache) {
            if(h.updateCacheForced)
                flags |= FLAG_UPDATE_CACHE_FORCED;
        }
        else
            flags |= FLAG_UPDATE_CACHE;

        // An explicit post body wins; otherwise postBundle is form-encoded.
        if(null == h.post && null != h.postBundle)
            h.post = encodeBundle(h.postBundle).getBytes();

        // Passed by position, so entries must not be reordered or removed.
        String[] params = new String[] {
                h.url,
                h.proxy,
                h.contentType,
                h.cookie,
                h.caCertificateFile,
                h.downloadFile,
                h.uploadFile,
                h.uploadFileField,
                h.uploadFileOffsetField,
                h.uploadFileName,
                h.uploadFileType,
                h.uploadFileCheckUrl,
                h.extraHeaders,
                h.userAgent,
                h.referrer,
                h.origin,
                h.encoding,
                h.cacheControl,
                h.accept
        };

        h.ts = Galvolia.getTimestamp();

        // A nonzero native return means the request did not start: finish releases any waiter,
        // drops the entry and notifies a notifyOnCompleteOnly listener before false is returned.
        if(0 != jniApi.http_request(h.requestId, params, h.post, h.bufferSize, flags,
                h.connectionTimeout, h.headerTimeout, h.bodyTimeout,
                h.downloadOffset, h.downloadEnd, h.uploadOffset, h.uploadEnd,
                h.ims, h.maxRedirects, h.maxRetries)) {
            finish(h);
            return false;
        }

        // Blocking callers get the result-0 check from waitForCompletion instead of true.
        if(h.blocking) return waitForCompletion(h);

        return true;
    }

    private static void finish(GalvoliaHttp h) {
        // Deferred listeners hear the final state here, before any waiter wakes.
        if(h.notifyOnCompleteOnly) {
            notifyListener(h);
        }

        // Wakes the thread blocked in waitForCompletion. The semaphore stays set until the next
        // start, so a waiter that gets there after this still finds the released one.
        if(null != h.semaphore)
            h.semaphore.release();

        // Removed after the release, then the queue learns the request is done.
        pendingRequests.remove(h.requestId);
        if(null != h.queue)
            h.queue.onFinished(h);

    }

    /**
     * With no handler the listener runs on the calling thread, and a false return marks the
     * request cancelled and yields -1. With a handler the message carries the request itself, so
     * the listener reads state and progress when it runs, not as they are now.
     */
    private static int notifyListener(GalvoliaHttp h) {
        if(null == h.listener)
            return 0;

        if(null == h.handler) {
            boolean proceed = h.listener.Galvolia_onHttpProgress(h, h.state, h.progress);
            if(!proceed) h.cancelled = true;

            if(proceed)  return 0;

            return -1;
        }

        Message msg = h.handler.obtainMessage(0, h);
        try {
            h.handler.sendMessage(msg);
        } catch(Exception e){
            e.toString();
        }

        return 0;
    }

    public final static class PacketFields {
        String memberAddress;
        String name;
        long timestamp;
        long flags;
        long requestId;
        String groupAdmin;
    }
}
