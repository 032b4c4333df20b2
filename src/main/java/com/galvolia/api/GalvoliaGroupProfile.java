/*
 * Group profile with bit constants for group, admin, member and call flags and with group error
 * codes. Member, pin, membership and property changes are forwarded to the group manager or native
 * API, keyed by groupid. getSettings serves cached settings while they are younger than 15000
 * timestamp units; otherwise it clears the cached pins and asks the native side for permissions.
 * Results come back through setPermissions in steps keyed by lpin: 1 resets settings and own
 * permissions, 2 updates call settings, values of 100 or more add pins, and 0 finalizes and
 * notifies. Pin edits and property changes zero mSettingsTime so the next getSettings fetches
 * again. Listener callbacks from fetched results and errors are posted to the main handler.
 */
package com.galvolia.api;

import java.util.ArrayList;
import java.util.List;

public class GalvoliaGroupProfile extends GalvoliaProfile {
    public static final int GROUPFLAG_NOSTORAGE =1<<6; //0x40 no storage
    public static final int GROUPFLAG_RECVLOOPBACK =1<<7; //0x80 received messages will also be delivered back to sender
    public static final int GROUPFLAG_RECVROUNDROBIN =1<<5; //0x20 each message will be delivered to one of the selected users
    public static final int GROUPFLAG_RECVBYSELECTED =1<<4; //received only from selected users
    public static final int GROUPFLAG_PUBBYSELECTED =1<<8; //selected users can publish
    public static final int GROUPFLAG_PUBBYANYONE =1<<9; //anyone can publish i.e. send
    public static final int GROUPFLAG_LISTBYANYONE =1<<17; //list can be queried by anyone
    public static final int GROUPFLAG_SUBBYSELECTED =1<<12; //group can subscribed/published only by specified users
    public static final int GROUPFLAG_SUBBYANYONE =1<<13; //group can subscribed/published by anyone
    public static final int GROUPFLAG_LISTBYSELECTED =1<<16; //group list can be queried by specified users
    public static final int GROUPFLAG_SENDBYANYONE =1<<1; //group members can send messages to group
    public static final int GROUPFLAG_SENDBYSELECTED =1<<0; //selected members of this group can send
    public static final int GROUPFLAG_AUTOADDMEMBER =1<<3; //add all members as soon as they send/recv messages
    public static final int GROUPFLAG_NOSELFDELETE=1<<18; // owner can delete, not group members
    public static final int GROUPFLAG_PAUSE=0x8000000;  //group is paused
    protected static final int GROUPFLAG_DELETE = 0x80000000; // 1 << 31;  //group is deleted

    public static final int ADMINFLAG_MODIFY =1<<0;
    public static final int ADMINFLAG_ADDUSER =1<<4;
    public static final int ADMINFLAG_REMUSER =1<<5;
    public static final int ADMINFLAG_ADDADMIN =1<<6;
    public static final int ADMINFLAG_REMADMIN =1<<7;
    public static final int ADMINFLAG_REMOWNER =1<<8;
    public static final int ADMINFLAG_REMGROUP =1<<9;
    public static final int ADMINFLAG_CALLCONTROL =1<<10;
    public static final int ADMINFLAG_HANGUP =1<<11;
    public static final int ADMINFLAG_OWNER =1<<12;
    /**
     * 0xefff has bit 12 clear, so it excludes ADMINFLAG_OWNER and includes every other bit from 0
     * to 15.
     */
    public static final int ADMINFLAG_ALL =0xefff;

    public static final int MEMBERFLAG_SEND=1<<0;
    public static final int MEMBERFLAG_RECV=1<<1;
    public static final int MEMBERFLAG_PUBL=1<<2;
    public static final int MEMBERFLAG_SUBS=1<<3;
    public static final int MEMBERFLAG_LIST=1<<4;
    public static final int MEMBERFLAG_RECORD=1<<5;
    public static final int MEMBERFLAG_DELETEWITHPIN=1<<9;
    public static final int MEMBERFLAG_NOSELFDELETE=1<<11;
    public static final int MEMBERFLAG_EXPIRYTS=1<<8;
    public static final int MEMBERFLAG_ADMIN=1<<12;
    public static final int MEMBERFLAG_SHAREDPIN=1<<15;
    public static final int MEMBERFLAG_NOTIFYONLYNEW=1<<13;
    /**
     * 0x1f covers only SEND, RECV, PUBL, SUBS and LIST (bits 0 to 4), not RECORD or any higher
     * member bit.
     */
    public static final int MEMBERFLAG_ALL=0x1f;
    protected static final int MEMBERFLAG_DELETE =0x80000000;

    public static final int GROUPERROR_NOTMEMBER  = 0x01;   // not a member of group
    public static final int GROUPERROR_PERMISSION  = 0x02;  // permission error
    public static final int GROUPERROR_BADPIN     = 0x03;
    public static final int GROUPERROR_ACCESSDENIED= 0x04;   // not approved to join
    public static final int GROUPERROR_NOTSHAREDPIN = 0x05;
    public static final int GROUPERROR_GENERAL     = 10;
    public static final int GROUPERROR_DELETED     = 11;

    public static final int OWNERFLAG_ALL     =  0xffff;


    public static final int GALVOLIA_GROUPCALLFLAG_VALID       = 0x01;
    public static final int GALVOLIA_GROUPCALLFLAG_AUDIO       =  0x02;
    public static final int GALVOLIA_GROUPCALLFLAG_VIDEO       =  0x04;
    public static final int GALVOLIA_GROUPCALLFLAG_DATA        =  0x08;

    // publishing control
    public static final int GALVOLIA_GROUPCALLFLAG_SCREEN      =  0x0100; // screen is published
    public static final int GALVOLIA_GROUPCALLFLAG_SIMULCAST   = 0x0200;
    public static final int GALVOLIA_GROUPCALLFLAG_SIMULCAST2  =  0x0400;
    public static final int GALVOLIA_GROUPCALLFLAG_RECORD      =  0x1000;

    public static final int GALVOLIA_GROUPCALLFLAG_4_3 = 0x0800;    //make only 4:3 video available
    public static final int GALVOLIA_GROUPCALLFLAG_FIXEDRESOLUTION = 0x020000;
    public static final int GALVOLIA_GROUPCALLFLAG_FIXEDBITRATE =  0x010000;
    public static final int GALVOLIA_GROUPCALLFLAG_FIXEDFRAMERATE =  0x040000;
    public static final int GALVOLIA_GROUPCALLFLAG_VAD  =              0x8000;//Voice Activity detection
    public static final int GALVOLIA_GROUPCALLFLAG_TALKING = GALVOLIA_GROUPCALLFLAG_VAD; //alias for GALVOLIA_GROUPCALLFLAG_VAD
    public static final int GALVOLIA_GROUPCALLFLAG_PREFER264 =  0x080000;

    /**
     * 0x8107 = VAD 0x8000 | SCREEN 0x0100 | VIDEO 0x04 | AUDIO 0x02 | VALID 0x01.
     */
    public static final int GALVOLIA_GROUPCALLFLAG_DEFAULT =             0x8107;

    /**
     * Pairs a pin value with its permissions; setPermissions creates these for pin values of 100
     * or more.
     */
    public static class GroupPin {
        public long pin = 0;
        public MemberPermissions permissions = null;
    }

    public static class GroupSettings {
        public String name = "";
        public long flags = 0;
        public long callFlags = GALVOLIA_GROUPCALLFLAG_DEFAULT;
        public long callDuration = 0;
        public long videoResolution = 0;
        public long expiry = 0;
    }

    /**
     * A fresh instance defaults flags to MEMBERFLAG_ALL and is used wherever null permissions are
     * passed to addMembers or setPin.
     */
    public static class MemberPermissions {
        public long flags = MEMBERFLAG_ALL; //group permissions, eg. send/rcv/publish/subscribe
        public long adminFlags = 0; //admin groupAdminFlags
        public long callFlags = 0;
        public long callDuration = 0;
        public long videoResolution = 0;
        public long expiry = 0;

        private boolean canSend = false;
        private boolean canRecv = false;
    };

    /**
     * Two members are equal when their addresses match under stringChanged with true; the hash is
     * the native crc of the address, so equal addresses hash alike.
     */
    public static class Member {
        public Member(String address, int type) {
            this.address = address;
            this.type = type;
        }

        protected String address;
        protected int type; // 1-owner, 2-admin

        @Override
        public boolean equals(Object o) {
            boolean val = (o instanceof Member);
            if(!val) return false;

            if (o == this) return true;

            Member m = (Member) o;

            return !GalvoliaUtils.stringChanged(address, m.address, true);
        }

        @Override
        public int hashCode() {
            return (int) Galvolia.getNativeApi().crc(address);
        }

        public boolean isOwner() {
            return (1 == type);
        }

        public boolean isAdmin() {
            return (1 == type || 2 == type);
        }

        public String getAddress() { return address;}
        public GalvoliaProfile getProfile() {
            return Galvolia.getProfile(address);
        }

    }

    private GroupSettings mSettings = null;
    private MemberPermissions mPermissions = null;
    private List<GroupPin> mPins = null;
    private GroupPin[] mPinsArray = null;
    /**
     * Timestamp of the last finalized fetch; 0 forces the next getSettings to fetch again.
     */
    private long mSettingsTime = 0;

    public int addMember(String address, MemberPermissions permissions) {
        return addMember(address, permissions, 0);
    }

    public int addMember(String address, MemberPermissions permissions, long pin) {
        return addMembers(new String[]{address},permissions, pin);
    }

    @Deprecated
    public int addMembers(String[] addresses, long permissions, long adminRole) {
        MemberPermissions p = new MemberPermissions();
        p.flags = permissions;
        p.adminFlags = adminRole;
        return addMembers(addresses,p);
    }

    public int addMembers(String[] addresses, MemberPermissions permissions) {
        return addMembers(addresses, permissions, 0);
    }

    /**
     * Shorter overloads pass pin 0; always returns 0, whatever setMembers does.
     */
    public int addMembers(String[] addresses, MemberPermissions permissions, long pin) {
        if(null == permissions) permissions = new MemberPermissions();
        Galvolia.getGroupManager().setMembers(addresses, groupid, pin, permissions, false, null);
        return 0;
    }

    public void addPin(MemberPermissions permissions, Galvolia.GroupListener listener) {
        addPin(permissions, listener, 0, 0);
    }

    /**
     * The listener handle l goes into the native array, or 0 when there is no listener; existing
     * pin 0 marks a new pin.
     */
    public void addPin(MemberPermissions permissions, Galvolia.GroupListener listener, long pin, long expiryTs) {
        mSettingsTime = 0;

        long l = 0;
        if(null != listener)
            l = Galvolia.getGroupManager().registerListener(listener);

        setPin(l, 0, pin, expiryTs, permissions, false);
    }

    /**
     * When pins are cached, an unknown existingPin returns false and nothing is sent; when mPins
     * is null the edit is sent unchecked and true is returned.
     */
    public boolean editPin(long existingPin, MemberPermissions permissions, long newPin, long expiryTs) {
        // As in addPin, the next getSettings fetches again instead of using the cache.
        mSettingsTime = 0;
        if(null != mPins) {
            boolean found = false;
            for (int i = 0; i < mPins.size(); i++) {
                GroupPin p = mPins.get(i);
                if(p.pin != existingPin) continue;
                mPins.remove(p);
                found = true;
                break;
            }
            if(!found) return false;
        }

		setPin(0, existingPin, newPin, expiryTs, permissions, false);
        return true;
    }

    /**
     * Follows editPin: it is checked against the cached pins when present, then sent with remove
     * set and null, and so default, permissions.
     */
    public boolean removePin(long pin) {
        mSettingsTime = 0;
        if(null != mPins) {
            boolean found = false;
            for (int i = 0; i < mPins.size(); i++) {
                GroupPin p = mPins.get(i);
                if(p.pin != pin) continue;
                mPins.remove(p);
                found = true;
                break;
            }
            if(!found) return false;
        }

        setPin(0, pin,0,0,null, true);

        return true;
    }

    /**
     * Packs twelve longs by position: groupid, listener handle, flags, admin flags, packed call
     * flags, call duration, permission expiry, existing pin, new pin, expiry timestamp, remove as
     * 1 or 0, and a trailing 0; only the slot order tells them apart.
     */
    private void setPin(long llistener, long lpin, long newPin, long expiryTs, MemberPermissions permissions, boolean remove) {
        if(null == permissions) permissions = new MemberPermissions();
        long[] nArray =
                {groupid, llistener,
                        permissions.flags,permissions.adminFlags,Galvolia.getGroupManager().packCallFlags(permissions.callFlags, permissions.videoResolution),
                        permissions.callDuration,permissions.expiry,
                        lpin, newPin, expiryTs, remove?1:0, 0
                };
        Galvolia.getNativeApi().native_function(12, null, null, nArray);
    }

    /**
     * Empty address list with a pin and listener; leave sends the same empty list with remove
     * true, pin 0 and no listener.
     */
    public void join(long pin, Galvolia.GroupListener listener) {
        Galvolia.getGroupManager().setMembers(new String[0], groupid, pin, null, false, listener);
    }

    public void leave() {
        Galvolia.getGroupManager().setMembers(new String[0], groupid, 0, null, true, null);
    }

    /**
     * Call flags are packed together with videoResolution before sending; GroupSettings.expiry is
     * not passed.
     */
    public void setProperties(GroupSettings settings) {
        mSettingsTime = 0;
        long f = Galvolia.getGroupManager().packCallFlags(settings.callFlags, settings.videoResolution);
        Galvolia.getNativeApi().group_set(0, groupid, settings.flags, f, settings.callDuration, settings.name);
    }

    public int removeMember(String address) {
        return removeMembers(new String[]{address});
    }

    public int removeMembers(String[] addresses) {
        Galvolia.getGroupManager().setMembers(addresses, groupid, 0, null, true, null);
        return 0;
    }

    /**
     * True only when group_delete returns 0.
     */
    public boolean deleteGroup() {
        return 0 == Galvolia.getNativeApi().group_delete(groupid);
    }

    /**
     * reset restarts the listing from mDbId 0, otherwise it continues from the current mDbId; the
     * local members list is emptied before each request.
     */
    public int getMembers(int max, boolean reset, Galvolia.GroupListener listener) {
        if(reset) mDbId = 0;
        members.clear();

        long l = Galvolia.getGroupManager().registerListener(listener);
        Galvolia.getNativeApi().group_get_members(l, groupid, mDbId, max);
        return 0;
    }

    /**
     * A null listener returns -1; for an inactive group the error is posted, DELETED if
     * isDeleted() else NOTMEMBER, and 0 is returned.
     */
    public int getSettings(Galvolia.GroupListener listener) {
        if(null == listener)
            return -1;

        if(!isActive()) {
            Galvolia.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.Galvolia_onGroupError(GalvoliaGroupProfile.this, isDeleted()?GROUPERROR_DELETED:GROUPERROR_NOTMEMBER);
                }
            });
            return 0;

        }

        // Cached settings are reused until 15*1000 has elapsed on Galvolia.getTimestamp() since the
        // last complete fetch.
        if(null == mSettings || null == mPermissions || (Galvolia.getTimestamp() - mSettingsTime) >= (15*1000)) {
            // Cleared under the same lock that setPermissions uses to add pins, so the new fetch
            // starts from an empty list.
            synchronized (this) {
                if (null != mPins)
                    mPins.clear();
            }
            long l = Galvolia.getGroupManager().registerListener(listener);
            return Galvolia.getNativeApi().group_get_permissions(l, groupid);
        }

        // A fresh cache is delivered synchronously on the calling thread, while fetched results
        // arrive later through a main-handler post.
        listener.Galvolia_onGroupSettings(this, mSettings, mPermissions, mPinsArray);
        return 0;
    }


    /**
     * Each can* check tests the inherited groupAdminFlags against one admin bit, or against
     * ADMINFLAG_ALL here.
     */
    public boolean canAdmin() {
        return FlagUtils.hasFlag(groupAdminFlags, ADMINFLAG_ALL);
    }

    public boolean canAddAdmins() {
        return FlagUtils.hasFlag(groupAdminFlags, ADMINFLAG_ADDADMIN);
    }

    public boolean canRemoveAdmins() {
        return FlagUtils.hasFlag(groupAdminFlags, ADMINFLAG_REMADMIN);
    }

    public boolean canRemoveOwner() {
        return FlagUtils.hasFlag(groupAdminFlags, ADMINFLAG_REMOWNER);
    }

    public boolean canAddMembers() {
        return FlagUtils.hasFlag(groupAdminFlags, ADMINFLAG_ADDUSER);
    }

    public boolean canRemoveMembers() {
        return FlagUtils.hasFlag(groupAdminFlags, ADMINFLAG_REMUSER);
    }

    public boolean canRemoveGroup() {
        return FlagUtils.hasFlag(groupAdminFlags, ADMINFLAG_REMGROUP);
    }

    public boolean canModify() {
        return FlagUtils.hasFlag(groupAdminFlags, ADMINFLAG_MODIFY);
    }

    public boolean isOwner() {
        return FlagUtils.hasFlag(groupAdminFlags, ADMINFLAG_OWNER);
    }

    /**
     * An unknown or unregistered handle drops the result silently; otherwise the callback runs on
     * the main handler.
     */
    private void onGroupSettings(long llistener, GroupSettings settings, MemberPermissions self, GroupPin[] pins) {
        Galvolia.GroupListener listener = Galvolia.getGroupManager().findListener(llistener);
        if(null == listener) return;

        Galvolia.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.Galvolia_onGroupSettings(GalvoliaGroupProfile.this, settings, self, pins);
            }
        });
    }

    /**
     * Called once per step of a fetch; e.g. lpin 1, then 12345 and 67890, then 0 builds settings,
     * collects two pins, makes a two-element array, stamps the time and notifies.
     */
    public void setPermissions(long llistener, long lpin, long status, MemberPermissions permissions) {
        // Step 1 rebuilds mSettings from the group name, status and call values and drops the pin
        // list.
        if(1 == lpin) {
            mPermissions = permissions;
            mSettings = new GroupSettings();
            mSettings.name = getName();
            mSettings.flags = status;
            mSettings.callFlags =  permissions.callFlags;
            mSettings.callDuration = permissions.callDuration;
            mSettings.videoResolution = permissions.videoResolution;
            mPins = null;
            return;
        }

        // Step 2 writes into mSettings, so a step 1 must have created it first.
        if(2 == lpin) {
            mSettings.flags = status;
            mSettings.callFlags = permissions.callFlags;
            mSettings.callDuration = permissions.callDuration;
            mSettings.videoResolution = permissions.videoResolution;

            return;
        }

        // Step 0 turns the collected pins into an array, or null when there are none, then stamps
        // the cache time and notifies the listener.
        if(0 == lpin) {
            mPinsArray = null;
            if (null != mPins && mPins.size() > 0) {
                mPinsArray = new GroupPin[mPins.size()];
                mPins.toArray(mPinsArray);
            }
            mSettingsTime = Galvolia.getTimestamp();
            onGroupSettings(llistener, mSettings, mPermissions, mPinsArray);
            return;
        }

        // Values 3 to 99, and any negative value, are ignored.
        if(lpin < 100)
            return;

        GroupPin p = new GroupPin();
        p.pin = lpin;
        p.permissions = permissions;

        synchronized (this) {
            if(null == mPins)
                mPins = new ArrayList<GroupPin>();
            mPins.add(p);
        }

        return;
    }

    /**
     * The first name of a group is its whole name, or name-or-address.
     */
    @Override
    public String getFirstName() {
        return super.getName();
    }

    @Override
    public String getFirstNameOrAddress() {
        return super.getNameOrAddress();
    }

    /**
     * Resolves the stored groupAdmin address to a profile.
     */
    public GalvoliaProfile getLastAdmin() {
        return Galvolia.getProfile(this.groupAdmin);
    }

    /**
     * Same handle lookup and main-handler post as onGroupSettings.
     */
    public void onGroupError(long listener, int errorCode) {
        Galvolia.GroupListener l = Galvolia.getGroupManager().findListener(listener);
        if(null == l) return;

        Galvolia.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                l.Galvolia_onGroupError(GalvoliaGroupProfile.this, errorCode);
            }
        });
    }

    public long getRequestId() {
        return mRequestId;
    }
}
