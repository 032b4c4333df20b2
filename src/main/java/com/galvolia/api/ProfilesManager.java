/*
 * Caches profiles in a concurrent map keyed by makeKey, and keeps a separate self profile, a
 * most-recent-first list capped at ten, and a name-sorted snapshot. getProfile creates a profile
 * on a cache miss; for a non-empty address it first asks the native layer for sync flags and
 * starts a contact sync. findProfile only reads the cache, and both pass their result through
 * customizeProfile. updateProfile merges or inserts entries, routes the user's own address to
 * setSelfProfile and bumps lastChangeTime, which together with cacheTimestamp decides when
 * getSortedProfiles rebuilds. markReset raises lastResetTime, so the customization listener runs
 * again for each profile on its next lookup.
 */
package com.galvolia.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ProfilesManager {
    public static final String TAG = "ProfilesManager";
    /**
     * Keys are "g-<groupId>" for groups and "u-<address>" for users; updateProfile never stores
     * the self address here.
     */
    ConcurrentHashMap<String, GalvoliaProfile> profileMap = new ConcurrentHashMap<String, GalvoliaProfile>();
    private ArrayList<GalvoliaProfile> sortedCache = null;
    ArrayList<GalvoliaProfile> recentProfiles = new ArrayList<GalvoliaProfile>();
    GalvoliaSelfProfile selfProfile = null;
    Galvolia.ProfileCustomizationListener customizationListener = null;
    /**
     * Profiles whose lookupTimestamp is older than this are customized again on lookup.
     */
    long lastResetTime = 0;
    long lastChangeTime = 0;
    /**
     * getSortedProfiles reuses sortedCache only while this is later than lastChangeTime;
     * invalidateCache zeroes it so that check fails.
     */
    private long cacheTimestamp = 0;
    private boolean filterNonContacts = false;
    private JNIAPI jniApi = null;
    Set<Galvolia.ProfileListener> profileListeners = null;
    Set<Galvolia.EndToEndEncryptionListener> encryptionListeners = null;

    public final GalvoliaProfile getProfile(String address, long groupId) {
        return lookupProfile(address, groupId, false);
    }

    private GalvoliaProfile findProfileByAddress(String address) {
        if(TextUtils.isEmpty(address)) return null;
        return lookupProfile(address, 0, false);
    }

    /**
     * Returns null when there is no listener, when the profile is private, or when the listener
     * throws.
     */
    public final String getProfileName(GalvoliaProfile p) {
        Galvolia.ProfileCustomizationListener l = this.customizationListener;
        if(null == l || p.privateProfile) return null;
        try {
            return l.Galvolia_onGetProfileName(p);
        } catch (Exception e) {
            return null;
        }
    }

    public final Bitmap getProfileImage(GalvoliaProfile p) {
        Galvolia.ProfileCustomizationListener l = this.customizationListener;
        if(null==l || p.privateProfile) return null;
        try {
            return l.Galvolia_onGetProfileImage(p);
        } catch (Exception e) {
            return null;
        }
    }

    public final void markReset() {
        lastResetTime  = Galvolia.getTimestamp();
    }

    public final synchronized void enableFilter(boolean f) {
        this.filterNonContacts = f;
    }

    /**
     * uid is passed as the group id, so a positive uid looks up the "g-<uid>" key.
     */
    private GalvoliaProfile findProfileById(long uid) {
        if(0 == uid) return null;
        return lookupProfile(null, uid, false);
    }

    public final long getLastResetTime() {
        return this.lastResetTime;
    }

    public final GalvoliaSelfProfile getSelfProfile() {
        return selfProfile;
    }

    // groups are keyed by their id, users by their address
    private static String makeKey(String address, long groupId) {
        String key;
        if(groupId > 0) {
            key = "g-" + groupId;
        } else {
            key = "u-" + address;
        }

        // trim only affects the address part; makeKey("a@b", 0) is "u-a@b", and makeKey(x, 7) is
        // "g-7" whatever x is.
        return key.trim();
    }

    private synchronized GalvoliaProfile getCachedProfile(String key) {
        return profileMap.get(key);
    }

    private String getKey(GalvoliaProfile p) {
        return makeKey(p.address, p.groupid);
    }

    /**
     * Builds a group or user profile, and group id 0 gets a uid from jniApi. It inserts the
     * profile through updateProfile as user-initiated, so no listeners fire, then re-reads the
     * map; the result is null when updateProfile rejected it. A negative syncFlags leaves the
     * default in place.
     */
    private GalvoliaProfile createProfile(String address, long groupId, String description, int syncFlags) {
        GalvoliaProfile user = null;

        if(groupId > 0)
            user = new GalvoliaGroupProfile();
        else
            user = new GalvoliaProfile();


        user.name = null;
        user.address = address;
        user.groupid = groupId;
        if(0 == groupId) {
            user.uid = this.jniApi.get_uid(address);
        }
        user.newProfile = true;
        if(syncFlags >= 0) user.syncFlags = syncFlags;
        updateProfile(user, true);
        return getCachedProfile(makeKey(address, groupId));
    }

    public final void customizeProfile(GalvoliaProfile p) {
        // p is null when createProfile's profile was rejected by updateProfile.
        if(null == this.customizationListener || null == p) return;

        if(p.lookupInProgress)
            return;

        if(p.privateProfile)
            return;

        // Runs at most once per reset: a profile customized after the last markReset is skipped.
        if(p.lookupTimestamp >= this.lastResetTime)
            return;

        // lookupInProgress blocks re-entry if the listener itself looks the profile up again.
        p.lookupInProgress = true;
        long f = p.localProfileFields;

        try {
            boolean ret = this.customizationListener.Galvolia_onCustomizeProfile(p);
            // Only a true return records the lookup, so a false return or an exception lets the
            // next lookup retry.
            if (ret) p.lookupTimestamp = Galvolia.getTimestamp();

        } catch (Exception ignored) {
        }

        // Restoring the saved value discards any changes the listener made to localProfileFields.
        p.localProfileFields = f;
        p.lookupInProgress = false;
        p.informListenersIfPending();
        return;
    }

    /**
     * Reads the map first without the lock. On a miss, safeLookup returns null; otherwise a
     * profile is created under the lock, unless stringChanged reports the address unchanged from
     * the self address, in which case selfProfile is returned.
     */
    private GalvoliaProfile lookupProfile(String address, long groupId, boolean safeLookup) {

        GalvoliaProfile user = getCachedProfile(makeKey(address, groupId));

        if(null == user) {

            if(safeLookup) return null;

            if(TextUtils.isEmpty(address) || GalvoliaUtils.stringChanged(address, this.selfProfile.address, true)) {
                synchronized (this) {
                    // Re-checked under the lock, so two threads missing the same key create only
                    // one profile.
                    user = getCachedProfile(makeKey(address, groupId));
                    if(null != user) {
                        customizeProfile(user);
                        return user;
                    }

                    int syncFlags = 0;
                    if(!TextUtils.isEmpty(address)) {
                        // A negative value means there is no native sync state; it is then
                        // replaced by 2 or 0, following the global auto-sync setting.
                        syncFlags = Galvolia.getNativeApi().get_sync_flags(address);
                        boolean canSync = (syncFlags >= 0);
                        boolean autoSyncContacts = Galvolia.isAutoSyncContactsEnabled();

                        int sync = 0;
                        if(canSync) {
                            // Bit 1 decides canSync, bit 2 turns on auto-sync when the global
                            // setting is off, and the high 16 bits become sync. For example, a
                            // value of 0x00050001 after this clearing gives canSync true and sync
                            // 5.
                            syncFlags &= ~Profile.SYNCFLAG_DELETED;
                            if ((syncFlags & 1) > 0) {
                                canSync = true;
                            } else {
                                canSync = false;
                            }
                            sync = syncFlags >> 16;

                            if (!autoSyncContacts) {
                                autoSyncContacts = ((syncFlags & 2) > 0);
                            }
                        } else  {
                            if (autoSyncContacts)
                                syncFlags = 2;
                            else syncFlags = 0;
                        }

                        Galvolia.syncContact(address, canSync, autoSyncContacts, sync, true);

                    }

                    if (safeLookup) return null;
                    user = createProfile(address, groupId, null, syncFlags);
                }
            } else {
                return selfProfile;
            }
        }

        customizeProfile(user);
        return user;
    }

    /**
     * Never creates a profile and never falls back to selfProfile; a cached hit is still
     * customized.
     */
    public final GalvoliaProfile findProfile(String address, long groupId) {
        return lookupProfile(address, groupId, true);
    }

    /**
     * Moves profile to the front of the recent list, or only removes it when removeOnly is set. An
     * equal entry counts as the same profile, as does one with the same address ignoring case or
     * the same positive group id. Adding an eleventh entry drops the one at index 10.
     */
    public final void addToRecent(GalvoliaProfile profile, boolean removeOnly) {
        if(null == profile) return;

        if(recentProfiles.indexOf(profile) == 0 && removeOnly == false)
            return;

        if(false == recentProfiles.remove(profile)) {
            for(int i=0; i<recentProfiles.size(); i++) {

                GalvoliaProfile p = recentProfiles.get(i);
                if((!TextUtils.isEmpty(profile.address) && !TextUtils.isEmpty(p.address) && profile.address.equalsIgnoreCase(p.address)) ||
                        (profile.groupid > 0 && profile.groupid == p.groupid)) {
                    if(i == 0 && removeOnly == false)
                        return;
                    recentProfiles.remove(i);
                    break;
                }
            }
        }

        if(removeOnly == false) {
            recentProfiles.add(0, profile);
            if (recentProfiles.size() > 10) {
                recentProfiles.remove(10);
            }
        }
    }

    public final void removeProfile(GalvoliaProfile p) { deleteProfile(p); }

    /**
     * hidden true removes p from the recent list; false moves it to the front.
     */
    public final void setHiddenFromRecent(GalvoliaProfile p, boolean hidden) { addToRecent(p, hidden); }

    /**
     * Only marks the sorted snapshot stale.
     */
    public final void save() { invalidateCache(); }

    /**
     * Removes the cached entry for p's key and marks that cached instance, which may differ from
     * p, as deleted. Does nothing if the key is not cached.
     */
    public final synchronized void deleteProfile(GalvoliaProfile p) {
        String key = getKey(p);

        GalvoliaProfile user = getCachedProfile(key);
        if(null == user)
            return;

        profileMap.remove(key);
        this.lastChangeTime = Galvolia.getTimestamp();
        user.setDeletedNotDirty();
        invalidateCache();
    }

    private boolean isSelfProfile(Profile p) {
        // Group profiles are never the self profile, and addresses compare ignoring case.
        return p.groupid > 0 ? false : isSelfAddress(p.address);
    }

    private boolean isSelfAddress(String address) {
        if (this.selfProfile == null || address == null) return false;
        return address.equalsIgnoreCase(this.selfProfile.address);
    }

    public final void refreshSelfProfile() {
        // The address is filled only when empty, while uid is always refreshed.
        if (TextUtils.isEmpty(this.selfProfile.address)) {
            this.selfProfile.address = Galvolia.getAddress();
        }
        this.selfProfile.uid = Galvolia.getUid();
    }

    /**
     * Rejects null and group profiles, creates the self profile on first use, and notifies its
     * listeners.
     */
    public final boolean setSelfProfile(Profile p) {
        if(null == p || p.groupid > 0)
            return false;

        if(null == this.selfProfile) {
            this.selfProfile = new GalvoliaSelfProfile();
            this.selfProfile.selfProfile = true;
        }

        // The address is assigned explicitly after copyFrom, and uid always comes from Galvolia
        // rather than from p.
        this.selfProfile.copyFrom(p);
        this.selfProfile.address = p.address;
        this.selfProfile.uid = Galvolia.getUid();
        this.selfProfile.flag |= Profile.FLAG_SELFPROFILE;
        this.selfProfile.informListeners();
        return true;
    }

    public final void setCustomizationListener(Galvolia.ProfileCustomizationListener l) {
        this.customizationListener = l;
    }

    public final void notifyProfileUpdated(GalvoliaProfile profile) {
        // profileListeners must be non-null. If a listener throws, the remaining listeners are
        // skipped for this update.
        Iterator<Galvolia.ProfileListener> it = profileListeners.iterator();
        try {
        while (it.hasNext()) {
            Galvolia.ProfileListener l = it.next();
            if (l != null) l.Galvolia_onProfileUpdated(profile);
        }
        } catch (Exception e) {
        }
    }

    public final void notifyEndToEndEncryption(GalvoliaProfile profile, int status) {
        Iterator<Galvolia.EndToEndEncryptionListener> it = encryptionListeners.iterator();
        try {
        while (it.hasNext()) {
            Galvolia.EndToEndEncryptionListener l = it.next();
            if (l != null)
                l.Galvolia_onEndToEndEncryption(profile, status);
        }
        } catch (Exception e) {
        }
    }

    /**
     * Self-address profiles go to setSelfProfile. It returns false for a user with no address, a
     * group with an address, or a cached profile whose canUpdate is false. A user-initiated call
     * skips the cache, puts p in directly (replacing any entry) and does not inform listeners.
     * Otherwise a cached profile is updated in place with copyFrom, so existing references see the
     * change.
     */
    public final synchronized boolean updateProfile(GalvoliaProfile p, boolean userInitiated) {
        GalvoliaProfile user = null;

        // a set FLAG_STARTUP bit marks a non-realtime update; the bit is consumed here
        boolean realtime = ((p.flag & Profile.FLAG_STARTUP) == 0);
        p.realtime = realtime;
        p.flag &= ~Profile.FLAG_STARTUP;

        if( 0 == p.groupid && isSelfProfile(p)) {
            setSelfProfile(p);
            return true;
        }

        if(TextUtils.isEmpty(p.address) && 0 == p.groupid) return false;
        if(p.groupid > 0 && !TextUtils.isEmpty(p.address)) return false;

        p.flag &=~Profile.FLAG_SELFPROFILE;
        String key = getKey(p);
        if(!userInitiated)
            user = getCachedProfile(key);

        if(null != user) {
            if (!user.canUpdate()) return false;
            user.copyFrom(p);
        } else {
            user = p;
            profileMap.put(key, user);
            user.onUpdate();
        }

        // Clearing the lookup timestamps lets customizeProfile run the listener again on the next
        // lookup, provided lastResetTime is above 0.
        user.lookupTimestamp = 0;
        user.nameLookupTimestamp = 0;
        user.imageLookupTimestamp = 0;
        invalidateCache();

        this.lastChangeTime = Galvolia.getTimestamp();

        if(userInitiated) {
            return true;
        }
        user.informListeners();
        return true;
    }

    private int getListenerCount() {
        return profileListeners != null ? profileListeners.size() : 0;
    }

    /**
     * Unfiltered, unsorted copy of the cached profiles.
     */
    public final ArrayList<GalvoliaProfile> getProfiles() {
        return new ArrayList<GalvoliaProfile>(profileMap.values());
    }

    /**
     * Returns a shared list of named, visible profiles sorted by name ignoring case. Example: a
     * list built at cacheTimestamp 600 with lastChangeTime 500 is reused until an update sets
     * lastChangeTime to 600 or later.
     */
    public final synchronized ArrayList<GalvoliaProfile> getSortedProfiles() {

        if(cacheTimestamp > this.lastChangeTime && null != sortedCache) {
            return sortedCache;
        }

        cacheTimestamp = Galvolia.getTimestamp();
        ArrayList<GalvoliaProfile> p = new ArrayList<GalvoliaProfile>(profileMap.values());

        try {
            Iterator<GalvoliaProfile> it = p.iterator();
            while (it.hasNext()) {
                GalvoliaProfile user = it.next();
                // Keeps only named profiles without 0x20 (hidden) set and, when filtering is on,
                // without either bit of 0x2080 (deleted, not a member).
                if (!TextUtils.isEmpty(user.getName()) && !((user.flag & Profile.FLAG_HIDDEN) > 0 || (filterNonContacts && (user.flag & (Profile.FLAG_DELETED | Profile.FLAG_NOTMEMBER)) > 0)))
                    continue;
                it.remove();
            }
        } catch (Exception e) {

        }

        Collections.sort(p, new Comparator<GalvoliaProfile>() {
            public int compare(GalvoliaProfile p1, GalvoliaProfile p2) {
                return p1.getName().compareToIgnoreCase(p2.getName());
            }
        });

        sortedCache = p;
        return  sortedCache;
    }


    public final synchronized void invalidateCache() {
        cacheTimestamp = 0;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList<GalvoliaProfile> getRecentProfiles() {
        return recentProfiles;
    }

    public final long getLastChangeTime() {
        return this.lastChangeTime;
    }

    /**
     * lastResetTime starts at the current timestamp, so profiles whose lookup timestamps
     * updateProfile reset to 0 are customized on their first lookup.
     */
    public ProfilesManager (JNIAPI api, Set<Galvolia.ProfileListener> profileListeners, Set<Galvolia.EndToEndEncryptionListener>encryptionListeners) {
        this.jniApi = api;
        this.profileListeners = profileListeners;
        this.encryptionListeners = encryptionListeners;
        this.lastResetTime = Galvolia.getTimestamp();
        initSelfProfile();
    }

    private void initSelfProfile () {
        this.selfProfile = new GalvoliaSelfProfile();
        this.selfProfile.selfProfile = true;
        this.selfProfile.address = Galvolia.getAddress();
        this.selfProfile.uid = Galvolia.getUid();
        this.selfProfile.flag |= Profile.FLAG_SELFPROFILE;

    }

    /**
     * Empties the map, the recent list and the sorted cache, and replaces selfProfile with a fresh
     * one; lastResetTime and lastChangeTime are kept.
     */
    public final synchronized void clear() {
        this.profileMap.clear();
        this.sortedCache = null;
        this.recentProfiles.clear();
        this.cacheTimestamp = 0;
        initSelfProfile();
    }
}
