/*
 * Models one file transfer driven through the native API, identified by mid plus source. The
 * transfer id comes from a shared counter, a message id, or a profile's uid or group id, depending
 * on the constructor. The starting state comes from native init or from the file's transferMode,
 * and upload is derived from that state. start, cancel, setProgress and setResult report to the
 * native layer. Incoming progress arrives through updateProgress, which updates progress, result
 * and inProgress and then notifies a weakly held listener.
 */
package com.galvolia.api;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class GalvoliaFileTransfer {
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_STARTED = 1;
    protected static final int STATE_RUNNING = 2;
    protected static final int STATE_STOPPED = 3;
    protected static final int STATE_FAILED = 4;

    /**
     * Shared seed for ids, used only by the file-only constructor through generateId.
     */
    private static long nextId = 4097;
    public int priority = 0;
    public long mid = 0;
    public int progress = 0; //will be computed and set internally
    private boolean pending = false;
    public boolean upload;
    public long ts = 0;
    public int origin = 0;
    public int source = 0;
    public boolean secure = true;
    public boolean externalLink = false;
    protected int transferState = STATE_IDLE;
    public boolean result = false;

    public boolean inProgress = true;
    public boolean notifyProgress = true;

    protected GalvoliaFile file = null;
    GalvoliaMessage msg = null;

    /**
     * Listener and context are held weakly, so a transfer never keeps them alive; both getters
     * return null once they are collected.
     */
    private WeakReference<Galvolia.FileTransferListener> listenerRef = null;
    private WeakReference<Object> contextRef = null;

    /**
     * Reads and increments the counter under the class lock, so concurrent constructors never get
     * the same mid.
     */
    private long generateId() {
        // nextId is shared by all transfers, so it is guarded by the class lock.
        synchronized (GalvoliaFileTransfer.class) {
            mid = nextId;
            nextId++;
        }
        return mid;
    }

    private Galvolia.FileTransferListener getListener() {
        if(null == listenerRef) return null;
        return listenerRef.get();
    }

    /**
     * Does nothing unless the state is STATE_STARTED or STATE_RUNNING; options are encoded to one
     * string, and null is passed when there are none.
     */
    public void start(String token, Bundle options) {
        if(!isActive())
            return;

        String s = null;
        if(null != options)
            s = HttpRequestManager.encodeBundle(options);

        Galvolia.getNativeApi().file_transfer_start(mid, source, token, s);
    }

    public Object getFileTransferContext() {
        if(null == contextRef) return null;

        return contextRef.get();
    }

    public String getPath() {
        return file.path;
    }

    public String getUrl() {
        return file.url;
    }


    public void cancel(boolean deleteFile) {
        Galvolia.getNativeApi().file_transfer_stop(mid, source);
    }

    public void setFileTransferContext(Object context) {
        contextRef = new WeakReference<Object>(context);
    }

    public void setResult(boolean r) {
        setResult(r, null);
    }

    /**
     * Success is reported as progress 100 and failure as -1, through the same native call that
     * setProgress uses.
     */
    public void setResult(boolean r, String url) {
        inProgress = true;
        Galvolia.getNativeApi().file_transfer_progress(mid, source, r?100:-1, url);
    }

    private void setListener(Galvolia.FileTransferListener l) {
        if(null == l) listenerRef = null;
        listenerRef = new WeakReference<Galvolia.FileTransferListener>(l);
    }

    /**
     * Values 0..99 keep inProgress true and leave progress and result untouched; e.g. 50 only sets
     * inProgress, 100 sets progress 100, result true and inProgress false, and -1 stores -1 with
     * result false.
     */
    public final void updateProgress(int val, String url) {
        boolean r;

        r = true;
        if(val < 0 || val >= 100) r = false;
        inProgress = r;

        //val==-1 is a failure case
        if(val < 0 || val == 100) {
            progress = val;
            result = (val == 100)?true:false;
        }

        // For uploads, a non-empty url alone marks the transfer finished and successful and stores
        // the url on the file, whatever val was.
        if(upload) {
            if(!TextUtils.isEmpty(url)) {
                inProgress = false;
                result = true;
                file.url = url;
            }
        } else if(result) {
            //downloaded
            String path = getPath();
            Galvolia.logAlert(path);
        }

        // The message constructor sets source 0, so those transfers never call the listener.
        if(0 != source) {
            Galvolia.FileTransferListener l = getListener();
            if(null != l) l.Galvolia_onFileTransferProgress(this);
        }
    }

    public final boolean isComplete() {
        return transferState == STATE_STOPPED;
    }

    public final boolean isActive() {
        return (STATE_STARTED == transferState || STATE_RUNNING == transferState);
    }

    public void setProgress(int val) {
        inProgress = true;
        Galvolia.getNativeApi().file_transfer_progress(mid, source, val, null);
    }

    /**
     * A file source of 0 becomes 99; upload is true only when native init returns STATE_STARTED.
     */
    public GalvoliaFileTransfer(GalvoliaFile f, int priority, Galvolia.FileTransferListener l) {
        generateId();
        file = f;
        source = f.source;
        if(0 == source) source = 99;

        this.priority = priority;
        transferState = Galvolia.getNativeApi().file_transfer_init(mid, source, file.localflags, file.path, file.url);
        upload = (STATE_STARTED == transferState)?true:false;
        setListener(l);
    }


    /**
     * Reuses the message id and leaves the shared counter untouched; transferMode 1
     * (STATE_STARTED) means upload.
     */
    public GalvoliaFileTransfer(GalvoliaMessage msg, int priority, Galvolia.FileTransferListener l) {
        //use msg id as transfer id
        this.mid = msg.mid;
        this.ts = msg.ts;
        this.origin = msg.origin;
        this.source = 0;
        this.file = msg.file;
        this.secure = msg.secureDownload;
        this.priority = priority;
        this.msg = msg;
        this.transferState = file.transferMode;
        this.upload = (1 == transferState)?true:false;
        setListener(l);
    }

    //this is for groups and 1:1
    public GalvoliaFileTransfer(GalvoliaFile file, GalvoliaProfile p, int priority, Galvolia.FileTransferListener l) {
        // A 1:1 profile gives mid = uid and source 1, a group gives mid = group id and source 2;
        // init gets the fixed flags 16384 instead of file.localflags.
        this.file = file;

        this.mid = p.getUid();
        this.source = 1;
        this.priority = priority;

        if(p.isGroup()) {
            this.mid = p.getGroupId();
            this.source = 2;
       }

        this.transferState = Galvolia.getNativeApi().file_transfer_init(mid, source, 16384L, file.path, file.url);
        this.upload = (1 == transferState)?true:false;
        setListener(l);
    }
}
