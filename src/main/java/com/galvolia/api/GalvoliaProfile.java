/*
 * Wraps a chat peer or group profile with per-peer operations on top of Profile: block switches
 * stored as sync flags, message counts and deletion through the native API, several removal modes,
 * and a helper for end-to-end encryption queries. Each block setter and block getter refuses the
 * self profile and groups, so those profiles never read as blocked. Every message count calls
 * get_message_count with fromts 0 and a type code. deleteMessages chains native deletion, a check
 * of the remaining count, removal from the profile store and listener notification. The
 * EndToEndEncryption helper is bound to this profile and keys every query by its address.
 */
package com.galvolia.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class GalvoliaProfile extends Profile {
    public  interface Listener {
        void GalvoliaProfile_onUpdate(GalvoliaProfile profile);
        void GalvoliaProfile_onEndToEndEncryption(GalvoliaProfile profile, int status);
    }

    /**
     * One encryption helper per profile, returned by e2ee(); it reads this profile's address and
     * group state again on each call.
     */
    private EndToEndEncryption m_e2ee = new EndToEndEncryption();


    /**
     * Same query as isTypingInGroup with group id 0.
     */
    public boolean isTyping() {
        return super.isUserTyping(0);
    }

    public void setContact(boolean flag) {
        super.setContact(flag, 0);
    }

    public boolean isTyping(long groupid) {
        return super.isUserTyping(groupid);
    }

    @Override
    public void setContact(boolean flag, int syncmode) {
        super.setContact(flag, syncmode);
    }

    /**
     * Groups are refused; for peers the native delete passes group id 0 and mode 4, while the
     * public removal methods pass this profile's group id and modes 1 to 3.
     */
    private boolean requestRemoval() {
        if(isGroup()) return false;
        Galvolia.getNativeApi().delete_contact(address, 0L, 4);
        return true;
    }

    @Override
    public void archive(boolean flag) {
        super.archive(flag);
    }

    /**
     * Sets or clears the message, call and profile-subscription blocks together, the same three
     * flags isBlocked checks; the video-call and group-message blocks are left unchanged.
     */
    public void block(boolean flag) {
        if(selfProfile) return;
        if(isGroup()) return;


        blockMessages(flag);
        blockCalls(flag);
        blockProfileSubscription(flag);
    }

    public void blockCalls(boolean flag) {
        if(selfProfile) return;
        if(isGroup()) return;
        enableSyncFlag(SYNCFLAG_CBLOCKED, flag);
    }

    public void blockGroupMessages(boolean flag) {
        if(selfProfile) return;
        if(isGroup()) return;
        enableSyncFlag(SYNCFLAG_GBLOCKED, flag);
    }

    public void blockMessages(boolean flag) {
        if(selfProfile) return;
        if(isGroup()) return;
        enableSyncFlag(SYNCFLAG_MBLOCKED, flag);
    }

    public void blockProfile(boolean flag) {
        if(selfProfile) return;
        if(isGroup()) return;
        enableSyncFlag(SYNCFLAG_PBLOCKED, flag);
    }

    /**
     * Uses the same SYNCFLAG_PBLOCKED flag as blockProfile, through that method's self and group
     * guards.
     */
    public void blockProfileSubscription(boolean flag) {
        blockProfile(flag);
    }

    public void blockVideoCalls(boolean flag) {
        if(selfProfile) return;
        if(isGroup()) return;
        enableSyncFlag(SYNCFLAG_VBLOCKED, flag);
    }

    /**
     * Always builds a plain GalvoliaProfile, even when cloning a group profile. Address, group id,
     * image, thumbnail, name and status are assigned rather than duplicated, other is set to null,
     * and draft, sync flags and local fields are not copied.
     */
    public GalvoliaProfile cloneProfile() {
        GalvoliaProfile p = new GalvoliaProfile();
        p.address = address;
        p.groupid = groupid;

        p.image = image;
        p.thumbnail = thumbnail;
        p.other = null;
        p.name = name;
        p.status = status;

        return p;
    }

    /**
     * Returns false only when native deletion reports a negative result. With fromTs > 0 and
     * messages still left, it returns true at once, without touching the store or listeners; for
     * example, fromTs 1000 with 5 messages remaining ends here. Otherwise an inactive group is
     * dropped from the profile store, then listeners are told.
     */
    public boolean deleteMessages(long fromTs) {
        if(Galvolia.deleteMessagesByPeer(address, groupid, fromTs) < 0) return false;

        if((fromTs > 0) && (getTotalMessageCount() > 0)) {
            // messages still exist. do not delete group
            return true;
        }

        if (isGroup() && !isActive()) {
            Galvolia.getProfileStore().removeProfile(this);
        }

        informListeners();
        return true;
    }

    public EndToEndEncryption e2ee() {
        return m_e2ee;
    }

    @Override
    public void favorite(boolean flag) {
        super.favorite(flag);
    }

    public String getDraft() {
        return draft;
    }

    public int getFailedMessageCount() {
        return getMessageCount(0, -4);
    }

    public GalvoliaGroupProfile getGroupProfile() {
        if(this instanceof GalvoliaGroupProfile) {
            return (GalvoliaGroupProfile) this;
        }
        return null;
    }


    public Bitmap getImageOrThumbnail() {
        Bitmap b = getImage();
        if(null != b) return b;
        return getThumbnail();
    }

    /**
     * A null or empty image path falls back to the thumbnail path.
     */
    public String getImageOrThumbnailPath() {
        String path = getImagePath();
        if(!TextUtils.isEmpty(path))
            return path;
        return getThumbnailPath(true);
    }

    public String getImagePath() {
        return super.getImagePath(true);
    }

    public GalvoliaDateTime getLastSeen() {
        return super.getUserLastSeen();
    }

    public long getLocalFields() {
        return localProfileFields;
    }

    /**
     * Type codes used by the count helpers: -1 total, -2 sent, -3 received, -4 failed and 18
     * unread, all counted from timestamp 0.
     */
    public int getMessageCount(long fromts, int type) {
        return Galvolia.getNativeApi().get_message_count(fromts, getAddress(), getGroupId(), type);
    }

    public int getReceivedMessageCount() {
        return getMessageCount(0, -3);
    }

    public int getSentMessageCount() {
        return getMessageCount(0, -2);
    }

    public int getTotalMessageCount() {
        return getMessageCount(0, -1);
    }

    public int getUnreadMessageCount() {
        return getMessageCount(0, 18);
    }

    public boolean isArchived() {
        return isSyncFlagSet(SYNCFLAG_ARCHIVED);
    }

    /**
     * True when any of the message, call or profile-subscription blocks is set; the video-call and
     * group-message blocks do not count toward this.
     */
    public boolean isBlocked() {
        if(selfProfile) return false;
        if(isGroup()) return false;
        if(isMessageBlocked() || isCallBlocked() || isProfileSubscriptionBlocked())
            return true;
        return false;
    }

    public boolean isCallBlocked() {
        if(selfProfile) return false;
        if(isGroup()) return false;
        return isSyncFlagSet(SYNCFLAG_CBLOCKED);
    }

    public boolean isChatting() {
        return super.isUserChatting(0);
    }

    public boolean isChattingInGroup(long groupid) {
        return super.isUserChatting(groupid);
    }

    public boolean isContact() {
        return isSyncFlagSet(SYNCFLAG_CONTACT);
    }

    public boolean isFavorite() {
        return isSyncFlagSet(SYNCFLAG_FAVORITE);
    }

    public boolean isGroupMessageBlocked() {
        if(selfProfile) return false;
        if(isGroup()) return false;
        return isSyncFlagSet(SYNCFLAG_GBLOCKED);
    }

    public boolean isMessageBlocked() {
        if(selfProfile) return false;
        if(isGroup()) return false;
        return isSyncFlagSet(SYNCFLAG_MBLOCKED);
    }

    public boolean isOnline() {
        return  super.isUserOnline();
    }

    public boolean isProfileSubscriptionBlocked() {
        if(selfProfile) return false;
        if(isGroup()) return false;
        return isSyncFlagSet(SYNCFLAG_PBLOCKED);
    }

    public boolean isSubscribed() {
        return isSyncFlagSet(SYNCFLAG_SUBSCRIBE);
    }

    public boolean isTypingInGroup(long groupid) {
        return super.isUserTyping(groupid);
    }

    public boolean isVideoCallBlocked() {
        if(selfProfile) return false;
        if(isGroup()) return false;
        return isSyncFlagSet(SYNCFLAG_VBLOCKED);
    }

    /**
     * First compares identity: a group message against its groupProfile, any other message against
     * its sender profile. If that fails and neither side is a group, it compares the address with
     * m.peer ignoring case. Every other combination matches on equal group ids, so a profile with
     * group id 7 matches a message with groupid 7 even when the profile objects differ.
     */
    public boolean matches(GalvoliaMessageProperties m) {
        if(null == m) return false;
        GalvoliaProfile p = m.profile;
        if(null == p) return false;


        if((m.isGroupMessage())?(m.groupProfile == this):(p == this))
            return true;

        if(!isGroup() && !m.isGroupMessage()) {
            if (getAddress().equalsIgnoreCase(m.peer))
                return true;
        } else if(m.groupid == getGroupId()) return true;

        return false;
    }

    public void on_e2e_status(int status) {
        informListeners(true, status);
    }

    /**
     * Native removal modes are 3 here, 1 for the local profile and 2 for the synced profile; only
     * this method and removeLocalProfile clear the image first, and each one finishes with
     * deleteUserProfile.
     */
    public void remove() {
        setImage(null);
        Galvolia.getNativeApi().delete_contact(address, groupid, 3);
        deleteUserProfile();
    }

    public void removeLocalProfile() {
        setImage(null);
        Galvolia.getNativeApi().delete_contact(address, groupid, 1);
        deleteUserProfile();
    }

    public void removeSyncedProfile() {
        Galvolia.getNativeApi().delete_contact(address, groupid, 2);
        deleteUserProfile();
    }

    public void requestProfileRemoval(boolean flag) {
        if(selfProfile) return;
        if(isGroup()) return;
        enableSyncFlag(SYNCFLAG_DELETECONTACT, flag);
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /**
     * The flag is inverted: showing in recent means not hidden from recent in the profile store.
     */
    public void setRecent(boolean flag) {
        Galvolia.getProfileStore().setHiddenFromRecent(this, !flag);
    }

    @Override
    public void subscribe(boolean flag) {
        super.subscribe(flag);
    }

    /**
     * Returns -1 without calling Galvolia when the group id is positive; otherwise it returns the
     * result of Galvolia.subscribeTransient.
     */
    public int subscribeTransient(int type, int seconds, long interval) {

        if(getGroupId() > 0) return -1;
        return Galvolia.subscribeTransient(getAddress(), type, seconds, interval);
    }

    /**
     * When only some of the three block flags are set, isBlocked is already true, so block(false)
     * clears all three and the method returns false.
     */
    public boolean toggleBlock() {
        if(selfProfile) return false;
        if(isGroup()) return false;
        block(!isBlocked());
        return isBlocked();
    }

    public int unread() {
        return Galvolia.getNativeApi().unread(getAddress(), getGroupId(), 0L);
    }

    /**
     * Each method forwards to Galvolia.e2ee() keyed by the enclosing profile's address; for groups
     * it returns null, false or -1 without any call.
     */
    public class EndToEndEncryption {
        public String getFingerprint() {
            if(isGroup()) return null;
            return Galvolia.e2ee().getFingerprint(getAddress());
        }

        public String getPeerCertificateCommonName() {
            if(isGroup()) return null;
            return Galvolia.e2ee().getPeerCertificateCommonName(getAddress());
        }

        public String getPeerCertificateOrg() {
            if(isGroup()) return null;
            return Galvolia.e2ee().getPeerCertificateOrg(getAddress());
        }

        public int getStatus() {
            if(isGroup()) return -1;
            return Galvolia.e2ee().getStatus(getAddress());
        }

        public String getUserFingerprint() {
            if(isGroup()) return null;
            return Galvolia.e2ee().getUserFingerprint(getAddress());
        }

        public boolean isActive() {
            if(isGroup()) return false;
            return Galvolia.e2ee().isActive(getAddress());
        }

        public boolean reset() {
            if(isGroup()) return false;
            return Galvolia.e2ee().reset(getAddress());
        }

        public boolean setAuthenticationData(String data) {
            if(isGroup()) return false;
            return Galvolia.e2ee().setAuthenticationData(getAddress(), data);
        }

        public boolean setPassword(String pass) {
            if(isGroup()) return false;
            return Galvolia.e2ee().setPassword(getAddress(), pass);
        }

        public boolean setPeerCertificate(String cert) {
            if(isGroup()) return false;
            return Galvolia.e2ee().setPeerCertificate(getAddress(), cert);
        }
    }

}
