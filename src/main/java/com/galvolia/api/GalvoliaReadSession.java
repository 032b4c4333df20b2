/*
 * Drives a native read session that reads a peer's, a group's or a query's messages for a weakly
 * held listener. Options are bits in flags, set before the session is registered. register opens
 * the native session lazily from start, read, sync or a count call, and stores it in Galvolia's
 * shared map by session id so getInstance can find it. stop, restart, endAllSessions and finalize
 * close it and reset the id; sessionId 0 means not registered. applyFlags and notifySync update
 * stopped, readPending and syncComplete from incoming data, and those fields gate read and sync.
 */
package com.galvolia.api;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalvoliaReadSession {
    private String address = null;
    private String query = null;
    private long groupId = 0;
    private long threadId = 0;

    /**
     * Option bits sent to native when the session registers; later changes reach native only
     * through enableReadReceipt or a new registration.
     */
    private long flags = 0;
    private long sessionId = 0;

    private boolean readPending = false;
    private boolean stopped = false;
    private boolean syncComplete = false;

    /**
     * Held weakly so the session does not keep listeners alive; once a listener is collected,
     * applyFlags returns false and listenerHash sends 0.
     */
    WeakReference<Galvolia.MessageListener> messageListenerRef = null;
    WeakReference<Galvolia.SyncListener> syncListenerRef = null;

    public final Galvolia.MessageListener getMessageListener() {
        if(null == messageListenerRef) return null;
        return messageListenerRef.get();
    }

    /**
     * A count of 0 marks sync complete, so later sync calls skip the native call until resetSync.
     * A positive count clears stopped so read can fetch again. The listener is told either way if
     * it is still reachable.
     */
    public final void notifySync(int count) {
        if(0 == count) syncComplete = true;

        if(count > 0)
            stopped = false;

        if(null == syncListenerRef) return;

        Galvolia.SyncListener l = syncListenerRef.get();
        if(null != l)
            l.Galvolia_onSync(count);
    }

    // updates the read state from message flags; false if there is no listener
    public final boolean applyFlags(long messageFlags) {
        if(null == getMessageListener()) return false;

        // The 0x800000 bit sets readPending; FLAG_EORS sets stopped, so read returns 0 until a
        // positive notifySync count, init or a new registration clears it.
        if((messageFlags & 0x800000L) > 0) readPending = true;
        if((messageFlags & Galvolia.FLAG_EORS) > 0) stopped = true;
        return true;
    }

    private static  final int FLAG_READ_RECEIPT = 0x01;
    private static  final int FLAG_UNREAD_MESSAGES = 0x02;
    private static  final int FLAG_FIFO = 0x04;
    private static  final int FLAG_CHAT_LIST = 0x10;
    private static  final int FLAG_MESSAGES = 0x20;
    private static  final int FLAG_THREADS = 0x40;
    private static  final int FLAG_FILES = 0x80;

    /**
     * Sent on its own by unregister to close the native session and never stored in flags.
     */
    private static final int FLAG_CLOSE_SESSION = 0x200;
    private static final int FLAG_MISSED_CALLS = 0x1000;
    private static final int FLAG_INCOMING_CALLS = 0x2000;
    private static final int FLAG_OUTGOING_CALLS = 0x4000;


    /**
     * Used by the constructors and by restart; a null listener leaves the previous listener
     * reference in place, which is how restart keeps it.
     */
    private void init(String address, long groupId, Galvolia.MessageListener listener) {
        this.address = address;
        this.groupId = groupId;
        this.query = null;
        this.stopped = false;
        readPending = false;

        Galvolia.enableAppForeground();

        if(null != listener) {
            messageListenerRef = new WeakReference<>(listener);
        }
    }

    private static int invalidId() {
        return -1;
    }

    /**
     * Can set or clear several bits at once; for example, enableCalls passes 0x1000|0x2000|0x4000
     * = 0x7000.
     */
    private void setFlag(int flag, boolean value) {
        if(value) flags |= flag;
        else flags &= ~flag;
    }

    private GalvoliaReadSession(String address, Galvolia.MessageListener listener) {
        init(address, 0, listener);
    }

    private GalvoliaReadSession(long groupId, Galvolia.MessageListener listener) {
        init(null, groupId, listener);
    }

    private boolean isActive() {
        return sessionId != 0;
    }

    /**
     * The session leaves the shared map, under the Galvolia class lock that on_message holds,
     * before the native close, so lookups by id stop finding it first.
     */
    private synchronized void unregister() {
        if(!isActive()) return;

        synchronized (Galvolia.class) {
            Galvolia.getReadSessions().remove(sessionId);
        }

        // Close existing session
        Galvolia.getNativeApi().set_readsession(sessionId, FLAG_CLOSE_SESSION, 0, address, groupId, query, listenerHash());
        sessionId = 0;
    }

    private int listenerHash() {
        Galvolia.MessageListener l = getMessageListener();
        if(null == l) return 0;
        return l.hashCode();
    }

    /**
     * Does nothing while active. Otherwise it sends sessionId 0 with flags cast to int, which
     * holds because every defined bit is below 0x8000. A returned id of 0 leaves the session
     * inactive and out of the map, and callers report that as -1.
     */
    private void register() {
        if(isActive()) return;
        stopped = false;
        readPending = false;
        listenerHash();
        sessionId = Galvolia.getNativeApi().set_readsession(sessionId, (int)flags, threadId, address, groupId, query, listenerHash());

        synchronized (Galvolia.class) {

            if(isActive())
                Galvolia.getReadSessions().put(sessionId, this);
        }
    }

    /**
     * Copies the map values first because stop removes each session from that same map during the
     * loop.
     */
    public static void endAllSessions() {
        if(null == Galvolia.getReadSessions()) return;

        ArrayList<GalvoliaReadSession> sl = new ArrayList<GalvoliaReadSession>(Galvolia.getReadSessions().values());
        for(GalvoliaReadSession s: sl) {
            s.stop();
        }
    }

    public static GalvoliaReadSession getInstance(long sessionId) {
        return Galvolia.getReadSessions().get(sessionId);
    }

    public GalvoliaReadSession(Galvolia.MessageListener listener) {
        init(null, 0, listener);
    }

    public GalvoliaReadSession(GalvoliaProfile profile, Galvolia.MessageListener listener) {
        init(profile.getAddress(), profile.getGroupId(), listener);
    }

    public void enableCalls(boolean on) {
        setFlag(FLAG_MISSED_CALLS|FLAG_OUTGOING_CALLS|FLAG_INCOMING_CALLS, on);
    }

    public void enableChatList(boolean on) {
        setFlag(FLAG_CHAT_LIST, on);
    }

    public void enableFifo(boolean on) {
        setFlag(FLAG_FIFO, on);
    }

    public void enableFiles(boolean on) {
        setFlag(FLAG_FILES, on);
    }

    public void enableIncomingCalls(boolean on) {
        setFlag(FLAG_INCOMING_CALLS, on);
    }
    public void enableMessages(boolean on) {
        setFlag(FLAG_MESSAGES, on);
    }

    public void enableMissedCalls(boolean on) {
        setFlag(FLAG_MISSED_CALLS, on);
    }

    public void enableOutgoingCalls(boolean on) {
        setFlag(FLAG_OUTGOING_CALLS, on);
    }

    /**
     * Turning it on makes this Galvolia's read session. If already registered, native gets only the
     * receipt bit, or 0, with a null query.
     */
    public void enableReadReceipt(boolean on) {
        if(on)
            Galvolia.setReadSession(this);

        setFlag(FLAG_READ_RECEIPT, on);

        if(isActive()) {
            Galvolia.getNativeApi().set_readsession(sessionId, (on) ? FLAG_READ_RECEIPT : 0, threadId, address, groupId, null, listenerHash());
        }
    }

    /**
     * Sets the same FLAG_CHAT_LIST bit as enableChatList, so either call changes what the other
     * set.
     */
    public void enableSummary(boolean on) {
        setFlag(FLAG_CHAT_LIST, on);
    }

    public void enableThreads(boolean on) {
        setFlag(FLAG_THREADS, on);
    }

    public void enableUnreadMessages(boolean on) {
        setFlag(FLAG_UNREAD_MESSAGES, on);
    }

    /**
     * Closes the native session on garbage collection if it is still registered.
     */
    @Override
    public void finalize() {
        unregister();
    }

    public int getFailedMessageCount() {
        return getMessageCount(-4);
    }

    /**
     * Registers on demand, so asking for a count opens the session; returns -1 if registration
     * fails. Type codes match GalvoliaProfile's counts.
     */
    public int getMessageCount(int type) {
        register();
        if(!isActive()) return -1;
        return Galvolia.getNativeApi().get_rs_message_count(sessionId, type);
    }

    public int getReceivedMessageCount() {
        return getMessageCount(-3);
    }

    public int getSentMessageCount() {
        return getMessageCount(-2);
    }

    public int getTotalMessageCount() {
        return getMessageCount(-1);
    }

    public int getUnreadMessageCount() {
        return getMessageCount(18);
    }

    /**
     * Only a read-receipt session that is not a chat list can claim a message, and it then matches
     * by this session's address and group id.
     */
    public boolean isReading(GalvoliaMessageProperties message) {
        if((flags & FLAG_READ_RECEIPT)==0) return false;
        if((flags & FLAG_CHAT_LIST) > 0) return  false;
        return message.compare(address, groupId);
    }

    /**
     * Returns 0 without calling native once stopped, and -1 if registration fails; otherwise it
     * clears readPending before the native read.
     */
    public int read(int count) {
        if(stopped) return 0;
        register();
        if(!isActive()) return -1;
        readPending = false;
        return Galvolia.getNativeApi().read(sessionId, count);
    }

    public void resetSync() {
        syncComplete = false;
    }

    /**
     * Closes the session and re-runs init with the same address, group and listener; init clears
     * query, while thread id and flags are kept until the next register.
     */
    public void restart() {
        stop();
        init(address, groupId, null);
    }

    public void setQuery(String query) {
        this.query = query;
    }
    public void setThreadId(long threadid) {
        threadId = threadid;
    }

    public int start() {
        register();

        if(!isActive()) return -1;
        return 0;
    }

    public void stop() {
        unregister();
    }

    /**
     * A null syncListener keeps the one stored earlier. After sync completes, calls skip native
     * and report 0 straight away. A positive native result returns without notifying; 0 or less
     * leads to notifySync(0), which marks completion.
     */
    public void sync(int count, Galvolia.SyncListener syncListener) {
        register();
        if(!isActive()) return;

        if(null != syncListener)
            syncListenerRef = new WeakReference<>(syncListener);

        if(!syncComplete) {
            int n = Galvolia.getNativeApi().sync(sessionId, count);
            if(n > 0) return;
        }

        notifySync(0);
    }

}
