/*
 * Sends and interprets presence activity for a message destination. The public presence, value and
 * interval fields are passed to Galvolia.sendActivity together with this object and its mid. The
 * send* helpers substitute a presence code while keeping the current value and interval. The is*
 * tests read presence, and for ONLINE also value.
 */
package com.galvolia.api;

/**
 * Uses message properties for addressing. presence, value and interval make up the activity sent
 * through Galvolia.sendActivity.
 */
public class GalvoliaPresence extends GalvoliaMessageProperties {

    public GalvoliaPresence() {}

    public GalvoliaPresence(GalvoliaProfile p) {
        // Unlike the parent's constructors, these do not draw a random mid, so mid stays 0 unless
        // a caller sets it.
        setProfile(p);
    }

    public GalvoliaPresence(String peer) {
        setPeer(peer);
    }

    public GalvoliaPresence(String peer, long groupid, long flag, int origin) {
        super(peer, groupid, 0L, 0);
    }

    public GalvoliaPresence(long groupid) {
        setGroup(groupid);
    }

    public int send() {
        return send(presence, value, interval);
    }
    /**
     * Only the presence code changes; value and interval keep their current field values.
     */
    public int send(int presence) { return send(presence, value, interval); }

    public boolean hasJoined() { return (presence == PRESENCE_JOINED); }
    public boolean hasLeft() { return (presence == PRESENCE_LEFT); }
    /**
     * Same test as hasJoined.
     */
    public boolean isChatting() { return (presence == PRESENCE_JOINED); }
    /**
     * ONLINE with value 2 counts as offline. isOnline excludes exactly that case, so the two tests
     * are never both true.
     */
    public boolean isOffline() { return ((presence == PRESENCE_ONLINE && value == 2L) || presence == PRESENCE_OFFLINE);}
    public boolean isOnline() { return (presence == PRESENCE_ONLINE && value != 2L);}
    public boolean isRequest() { return (presence == PRESENCE_NONE);}
    public boolean isTyping() { return (presence == PRESENCE_TYPING);}
    public boolean isTypingCleared() { return (presence == PRESENCE_TYPINGCLEARED);}

    public int sendJoined() { return send(PRESENCE_JOINED); }
    public int sendLeft() { return send(PRESENCE_LEFT); }
    public int sendOffline() { return send(PRESENCE_OFFLINE); }
    public int sendOnline() { return send(PRESENCE_ONLINE); }
    public int sendRequest() { return send(PRESENCE_NONE); }
    public int sendTyping() { return send(PRESENCE_TYPING); }
    public int sendTypingCleared() { return send(PRESENCE_TYPINGCLEARED);}

    public int send(long presence, long value, int interval) {
        // Passes this.mid, which is 0 for instances built by the constructors above.
        return Galvolia.sendActivity(this, this.mid, presence, value, interval);
    }

    public static final int PRESENCE_NONE = 0;
    public static final int PRESENCE_ONLINE = 1;
    public static final int PRESENCE_OFFLINE = 2;
    public static final int PRESENCE_TYPING = 3;
    public static final int PRESENCE_TYPINGCLEARED = 4;
    public static final int PRESENCE_JOINED = 10;
    public static final int PRESENCE_LEFT = 11;
    public static final int PRESENCE_RESERVED = 255;

    protected static final int defaultPresence = PRESENCE_NONE;

    public long presence = 0;
    public long value = 0;
    /**
     * Default interval passed to sendActivity when callers do not change it.
     */
    public int interval = 5000;
}
