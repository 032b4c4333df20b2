/*
 * Holds one message's addressing, flag bits, status and timing, and converts it to and from
 * JNIAPI.JniMessageParams for the native layer. Every addressing setter goes through
 * setDefaultParams, which also zeroes mid and ts and clears both profiles, so a mid must be
 * assigned after those calls. updateParams copies the native status, flags, origin and packed date
 * into the object. Most is* predicates test status, origin or bits of flag, which enableFlag
 * edits. Delivery and read timestamps are not stored here; they are fetched from the native API on
 * demand by mid and peer.
 */
package com.galvolia.api;

import android.text.TextUtils;

public class GalvoliaMessageProperties {
    public long mid = 0;
    public long refid = 0;
    public long groupid = 0;
    public long ts = 0;
    protected int origin = 0;
    public String peer = null;
    protected String statusPeer = null;

    protected int currentStatus = 0;

    public GalvoliaProfile profile = null;
    public GalvoliaProfile groupProfile = null;

    protected int channel = 0;

    public int type = 0;

    /**
     * Default lifetime. The native-params constructor restores it when the native status and
     * expiry are both 0.
     */
    protected int expiry = 7776000;

    /**
     * Bit set read by the is* predicates and written by enableFlag, setFlags, setDefaultParams and
     * updateParams.
     */
    protected long flag = Galvolia.FLAG_DEFAULT;

    public GalvoliaDateTime date;

    protected int userFlags = 0;
    protected int status = 0;
    /**
     * Filled by updateParams from the native params; the STATUS_FLAG_INPROGRESS bit drives
     * isMessageStatusInProgress.
     */
    protected long statusFlags = 0;
    protected long agesent = 0;
    protected long agerecv = 0;
    protected long ageread = 0;
    protected int duration = 0;
    protected long threadid = 0;
    protected long userdata = 0;
    protected long sensitivity = 0;

    public GalvoliaMessageProperties() {
        date = new GalvoliaDateTime();
    }


    /**
     * Constructors that take a destination draw a fresh mid from Galvolia.random() after setting it,
     * because setDefaultParams resets mid to 0. The four-argument constructor does not, so mid
     * stays 0.
     */
    public GalvoliaMessageProperties(long groupid) {
        date = new GalvoliaDateTime();
        setGroup(groupid);
        this.mid = Galvolia.random();
    }

    public GalvoliaMessageProperties(GalvoliaProfile p) {
        date = new GalvoliaDateTime();
        setProfile(p);
        this.mid = Galvolia.random();
    }

    public GalvoliaMessageProperties(String peer) {
        date = new GalvoliaDateTime();
        setPeer(peer);
        this.mid = Galvolia.random();
    }

    public GalvoliaMessageProperties(String peer, long groupid, long flag, int origin) {
        date = new GalvoliaDateTime();
        // setParams resolves the sender and group profiles from peer and groupid, and for realtime
        // origin updates the profile store.
        setParams(peer, groupid, flag, origin);
    }

    public GalvoliaMessageProperties(JNIAPI.JniMessageParams p) {
        date = new GalvoliaDateTime();
        // setParams must run before the copies below because setDefaultParams zeroes mid; the
        // later assignment of p.mid then survives.
        setParams(p.peer, p.groupid, p.flags, p.origin);
        updateParams(p);

        this.mid = p.mid;
        this.type = p.type;
        this.expiry = p.expiry;
        this.channel = p.channel;
        this.refid = p.refid;
        this.duration = (int) p.callDuration;
        this.agesent = p.agesent;
        this.agerecv = p.agerecv;
        this.ageread = p.ageread;
        this.threadid = p.threadid;
        this.sensitivity = p.sensitivity;
        this.userFlags = (int) p.uflags;
        this.userdata = p.userdata;

        // Without this fallback, a native record with status 0 and expiry 0 would keep expiry 0
        // instead of the default.
        if (0 == this.status && 0 == this.expiry)
            this.expiry = 7776000;

    }

    public GalvoliaMessageProperties(GalvoliaDateTime dt) {
        date = new GalvoliaDateTime();
        // Stores the caller's instance, so later changes to dt show through getTimestamp. The
        // DATETIME status makes isDate true and isMessage false.
        date = dt;
        status = Galvolia.MSGSTATUS_DATETIME;
    }

    private GalvoliaDateTime getStatusTimestamp(String peer, boolean read) {
        // For one-to-one messages the argument is ignored and the message's own peer is used; only
        // group messages query a specific member.
        if (!isGroupMessage()) peer = this.peer;

        if (TextUtils.isEmpty(peer)) return null;

        // The native call takes 1 for the read timestamp and 0 for delivery. A result of 0 means
        // no timestamp, and the method returns null.
        long ts = Galvolia.getNativeApi().get_message_status_ts(mid, peer, (read) ? 1 : 0);
        if (0 == ts) return null;

        GalvoliaDateTime dt = new GalvoliaDateTime(ts);
        return dt;
    }

    public void enableBroadcast(boolean enable) {
        enableFlag(0x80000L, enable);
    }

    public void enableCustom(boolean enable) {
        enableFlag(0x100000000000000L, enable);
    }

    public void enableDeliveryReceipt(boolean enable) {
        enableFlag(Galvolia.FLAG_DELIVERYRECEIPT, enable);
    }

    /**
     * Sets or clears every bit in the mask. Example: with flag 0x8, enableFlag(0x4, true) gives
     * 0xC, and then enableFlag(0x8, false) gives 0x4.
     */
    public void enableFlag(long flag, boolean enable) {
        this.flag = (enable)?(this.flag|flag):(this.flag&(~flag));
    }


    public void enableModify(boolean enable) {
        enableFlag(0x40000L, enable);
    }

    public void enablePresence(boolean enable) {
        enableFlag(8L, enable);
    }

    public void enableReadReceipt(boolean enable) {
        enableFlag(Galvolia.FLAG_READRECEIPT, enable);
    }

    public void enableTransient(boolean enable) {
        enableFlag(4L, enable);
    }

    public GalvoliaProfile getCurrentStatusSender() {
        if(TextUtils.isEmpty(statusPeer)) return null;
        return Galvolia.getProfile(statusPeer);
    }

    public long getAge() {
        return agesent;
    }

    public long getAgeAfterDelivered() {
        return this.agerecv;
    }

    public long getAgeAfterRead() {
        return this.ageread;
    }

    /**
     * Returns -1 for non-call entries so callers can tell them apart from a zero-length call.
     */
    public int getCallDuration() {
        if(!isCall())
            return -1;

        return this.duration;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public GalvoliaDateTime getDeliveryTimestamp(String peer) {
        return getStatusTimestamp(peer, false);
    }

    public int getExpiry() {
        return expiry;
    }
    public GalvoliaProfile getGroupProfile() {
        return this.groupProfile;
    }
    public long getInReplyTo() {
        return refid;
    }
    public GalvoliaDateTime getReadTimestamp(String peer) {
        return getStatusTimestamp(peer, true);
    }
    public GalvoliaProfile getSender() {
        return profile;
    }
    public long getSensitivity() { return this.sensitivity; }
    public int getStatus() {
        return status;
    }

    public long getThreadId() {
        return threadid;
    }

    public GalvoliaDateTime getTimestamp() {return date;}

    public int getType() {
        return type;
    }
    public long getUserData() { return this.userdata; }

    public boolean isCall() {
        return (Galvolia.MSGSTATUS_CALLMISSED == status || Galvolia.MSGSTATUS_CALLINCOMING == status || Galvolia.MSGSTATUS_CALLOUTGOING == status);
    }

    public boolean isChatListMessage() {
        return (Galvolia.ORIGIN_DBSUMMARY == origin);
    }

    public boolean isCustom() {
        return (Galvolia.MSGSTATUS_CUSTOM == status);
    }
    public boolean isDate() {
        return (Galvolia.MSGSTATUS_DATETIME == status);
    }

    public boolean isDbMessage() {
        return (Galvolia.ORIGIN_DBMESSAGE == origin);
    }

    public boolean isDbSummaryMessage() {
        return (Galvolia.ORIGIN_DBSUMMARY == origin);
    }

    public boolean isDeleted() {
        // True if either the bit set by markWiped or the bit set by markDeleted is on.
        return ((0x200000000000000L & flag) > 0 || (0x80000000000000L & flag) > 0);
    }

    public boolean isDelivered() {return (Galvolia.MSGSTATUS_DELIVERED == status);}

    public boolean isDestinedFor(GalvoliaProfile p) {
        // A null profile never matches; otherwise the profile's own matches() decides.
        if(null == p) return false;
        return p.matches(this);
    }

    public boolean isDynamic() { return ((flag & 0x100000000000L) > 0); }

    public boolean isEndToEndEncrypted() {
        return ((flag & 0x80L) > 0);
    }
    public boolean isEndToEndEncryptionStatus() {
        return (Galvolia.MSGSTATUS_E2E == status);
    }
    public boolean isFailed() {
        return ((status&Galvolia.MSGSTATUS_FAIL) > 0);
    }

    public boolean isFileTransferFailed() {
        // Deleted messages are never rich, so they never report a failed transfer either.
        if(!isRichMessage()) return false;
        return ((flag & 0x800000000000000L) > 0);
    }
    public boolean isForwarded() {
        return ((flag & 0x40L) > 0);
    }

    public boolean isFromSamePeer(GalvoliaMessageProperties p) {
        if(TextUtils.isEmpty(this.peer) || TextUtils.isEmpty(this.peer)) return false;
        // Both messages must be incoming, and peers are compared case-insensitively.
        if(!isIncoming() || !p.isIncoming()) return false;
        return peer.equalsIgnoreCase(p.peer);
    }

    public boolean isGroupMessage() {
        // Any groupid of zero or below counts as a one-to-one message.
        return (groupid > 0);
    }

    public boolean isHeader() {
        return (Galvolia.MSGSTATUS_HEADER == status);
    }

    public boolean isInOutbox() {
        return (Galvolia.MSGSTATUS_OUTBOX == status);
    }

    public boolean isIncoming() {
        return (Galvolia.MSGSTATUS_RECEIVEDREAD == status || Galvolia.MSGSTATUS_RECEIVEDNEW ==  status);
    }
    public boolean isIncomingCall() {
        return (Galvolia.MSGSTATUS_CALLINCOMING == status);
    }
    public boolean isInvisible() {
        return (Galvolia.MSGSTATUS_INVISIBLE == status);
    }

    public boolean isLastMessage() {return ((flag & 0x800000L) > 0);}

    /**
     * Date separators, calls and custom entries are excluded; every other status counts as a
     * message.
     */
    public boolean isMessage() {
        if(isDate()) return false;
        if(isCall()) return false;
        if(isCustom()) return false;
        return true;
    }
    public boolean isMessageStatusInProgress() { return ((STATUS_FLAG_INPROGRESS & statusFlags) > 0); }

    public boolean isMissedCall() {
        return (Galvolia.MSGSTATUS_CALLMISSED == status);
    }
    /**
     * isModified and isModifiedByPeer test the same bit that enableModify sets, so they always
     * agree.
     */
    public boolean isModified() {
        return ((flag & 0x40000L) > 0) ;
    }

    public boolean isModifiedByPeer() {
        return ((flag & 0x40000L) > 0) ;
    }

    /**
     * Once calls, saved/custom, incoming, date, header, invisible and non-message entries are
     * excluded, an entry is outgoing when status is at or below MSGSTATUS_READ or the FAIL bit is
     * set.
     */
    public boolean isOutgoing() {
        if(isCall()) return false;
        if(isSavedMessage()) return false;
        if(isIncoming() || isCustom() || isDate() || isHeader() || isInvisible()) return false;
        if(!isMessage()) return false;
        if(status <= Galvolia.MSGSTATUS_READ || isFailed()) return true;

        return false;
    }

    public boolean isOutgoingCall() {
        return (Galvolia.MSGSTATUS_CALLOUTGOING == status);
    }

    public boolean isPendingMessage() {
        return (Galvolia.ORIGIN_DBPENDING == origin);
    }

    // returns true if it is not a rich message
    public boolean isPlainMessage() {
        return !isRichMessage();
    }
    public boolean isPresence() {return ((flag & 8L) > 0); }

    public boolean isPstnCall() {
        return false;
    }
    public boolean isReadByPeer() {
        return (Galvolia.MSGSTATUS_READ == status);
    }
    public boolean isReadByUs() {
        return (Galvolia.MSGSTATUS_RECEIVEDREAD == status);
    }
    public boolean isRealtimeMessage() {return (origin == Galvolia.ORIGIN_REALTIME);}
    public boolean isReply() {
        return (refid > 0);
    }

    /**
     * The deleted check comes first, so bit 0x100 is ignored for deleted or wiped messages.
     */
    public boolean isRichMessage() {return (isDeleted())?false:((flag & 0x100L) > 0);}
    /**
     * Tests the same status as isCustom.
     */
    public boolean isSavedMessage() {return (Galvolia.MSGSTATUS_CUSTOM == status);}
    public boolean isSent() {
        return (Galvolia.MSGSTATUS_SENT == status);
    }

    public boolean isUnread() {return (Galvolia.MSGSTATUS_RECEIVEDNEW == status);}
    public boolean isUpdated() {
        // The mask is 0x40000 (the enableModify bit) combined with 0x80000000000, so either bit
        // makes this true.
        return ((flag & 0x80000040000L) > 0) ;
    }
    public boolean isVideoCall() {
        // The low bit of type separates video from voice. For example, a missed call with type 3
        // is video, and one with type 2 is voice.
        return (isCall() && ((1 & getType()) > 0));
    }

    public boolean isVoiceCall() {
        return (isCall() && ((1 & getType()) == 0));
    }

    public boolean isWiped() {
        return ((flag & 0x200000000000000L) > 0);
    }

    public void markDeleted(boolean deleted) {
        enableFlag(0x80000000000000L, deleted);
    }

    public void markWiped(boolean wiped) {
        enableFlag(0x200000000000000L, wiped);
    }

    public void setAge(int age) {
        this.agesent = age;
    }

    public void setAgeAfterDelivered(int age) {
        this.agerecv = age;
    }

    public void setAgeAfterRead(int age) {
        this.ageread = age;
    }

    /**
     * Used by all addressing setters. It also clears mid, ts and both profiles, so callers must
     * reassign mid and resolve profiles afterwards.
     */
    public void setDefaultParams(String peer, long groupid, long flag, int origin) {
        this.flag = flag;
        this.groupid = groupid;
        this.peer = peer;
        this.origin = origin;

        ts = 0;
        mid = 0;

        profile = null;
        groupProfile = null;
    }

    public void setExpiry(int validity) {
        expiry = validity;
    }

    public void setFlags(int flags) {
        // The int widens with sign extension: a non-negative value clears bits 32–63, and a
        // negative one sets them all.
        flag = flags;
    }

    public void setGroup(long groupid) {
        setDefaultParams(null, groupid, Galvolia.FLAG_DEFAULT, Galvolia.ORIGIN_REALTIME);
    }

    public void setInReplyTo(long mid) {
        refid = mid;
    }

    public void setParams(String peer, long groupid, long flag, int origin) {
        setDefaultParams(peer, groupid, flag, origin);

        // Filter origins keep only the raw peer and groupid, and resolve no profiles.
        if(Galvolia.ORIGIN_FILTER == origin) return;

        // With neither peer nor group there is nothing to resolve, so both profiles stay null.
        if(TextUtils.isEmpty(peer) && 0 == groupid) return;
        // An empty peer in a group message is taken as sent by the local user, so profile becomes
        // the self profile.
        profile = ((TextUtils.isEmpty(peer))?Galvolia.getSelfProfile():Galvolia.getProfile(peer));

        if(groupid > 0)
            groupProfile = Galvolia.getProfile(groupid);
        
        // For realtime messages the group profile is refreshed in preference to the peer profile;
        // only one of them is updated.
        if(Galvolia.ORIGIN_REALTIME == origin) {
            if(groupProfile != null) Galvolia.getProfileStore().updateProfile(groupProfile, false);
            else if(profile != null) Galvolia.getProfileStore().updateProfile(profile, false);
        }
    }

    public void setPeer(String peer) {
        setDefaultParams(peer, 0, Galvolia.FLAG_DEFAULT, Galvolia.ORIGIN_REALTIME);
    }

    public void setProfile(GalvoliaProfile p) {
        // p must not be null. Its address and group id become the destination, so a group profile
        // yields a group message.
        setDefaultParams(p.getAddress(), p.getGroupId(), Galvolia.FLAG_DEFAULT, Galvolia.ORIGIN_REALTIME);
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setStatus(int s) {
        this.status = s;
    }

    public void setThreadId(long id) {
        this.threadid = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserData(long userdata) {
        this.userdata = userdata;
    }

    /**
     * The mid comes from the argument, not this.mid. Status, origin, statusFlags, date, duration
     * and user flags are not copied into the result.
     */
    public JNIAPI.JniMessageParams toJniParams(long mid) {
        JNIAPI.JniMessageParams p = new JNIAPI.JniMessageParams();

        p.channel = this.channel;
        p.type = this.type;
        p.expiry = this.expiry;
        p.mid = mid;
        p.refid = this.refid;
        p.agesent = this.agesent;
        p.agerecv = this.agerecv;
        p.ageread = this.ageread;
        p.userdata = this.userdata;
        p.threadid = this.threadid;
        p.sensitivity = this.sensitivity;
        p.groupid = this.groupid;
        p.flags = this.flag;
        p.peer = this.peer;

        return p;
    }

    public void updateParams(JNIAPI.JniMessageParams p) {
        this.flag = p.flags;
        this.status = p.status;
        this.statusFlags = p.statusFlags;
        this.ts = p.when;
        this.origin = p.origin;

        // Summary rows have their channel forced to 0.
        if(Galvolia.ORIGIN_DBSUMMARY == origin)
            this.channel = 0;

        GalvoliaDateTime dt = this.date;

        // p.date packs one field per byte above bit 15: seconds, minutes, hour, day, month, then a
        // year offset added to 2000. For example, if bits 24–31 hold 0x2D, min becomes 45.
        dt.ts = p.when;
        dt.sec = (int) ((p.date >> 16) & 0xFF);
        dt.min = (int) ((p.date >> 24) & 0xFF);
        dt.hour = (int) ((p.date >> 32) & 0xFF);
        dt.day = (int) ((p.date >> 40) & 0xFF);
        dt.month  = (int)((p.date >> 48) & 0xFF);
        dt.year = 2000 +  (int)((p.date >> 56) & 0xFF);
    }

    public boolean compare(GalvoliaMessageProperties p) {
        if(null == p) return false;

        return compare(p.peer, p.groupid);
    }

    public boolean compare(String peer, long groupid) {
        // If either side has a group, only equal group ids match, so group 5 against groupid 0 is
        // false even when the peers are equal. Otherwise both peers must be non-null and equal
        // ignoring case.
        if(this.groupid>0 || groupid>0) {
            if(this.groupid == groupid)
                return true;
        } else if (null == this.peer || null == peer) {
            return false;
        }
        else if(this.peer.equalsIgnoreCase(peer))
            return true;

        return false;
    }

    /**
     * Bit tested in statusFlags by isMessageStatusInProgress.
     */
    protected static final int STATUS_FLAG_INPROGRESS        =       0x1;

    protected static final int STATUS_FLAG_HISTORY           =       0x2;

}
