/*
 * Decodes group packets from a SequentialReader, updates the matching GalvoliaProfile, and sends
 * group callbacks on Galvolia's handler. In handleGroupEvent, packets that carry a member address
 * only collect members into the profile. A packet without one closes the batch, hands over the
 * collected array and fires the callbacks. Per-request listeners are registered under random ids
 * that setMembers sends to native code and that come back in later packets, while the static
 * listener set, replaced by each constructor call, gets the broadcast callbacks.
 */
package com.galvolia.api;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

 /**
  * Decodes native group packets and sends the resulting callbacks on Galvolia's handler.
  */
 final public class GroupEventDispatcher {
    /**
     * Shared by all instances; the posted callback iterates it for leave, join and partial-member
     * events.
     */
    static Set<Galvolia.GroupListener> groupListeners = null;
    /**
     * Keyed "req-" plus the request id, with weak values, so findListener yields null once a
     * listener has been collected.
     */
    private HashMap<String, WeakReference<Galvolia.GroupListener>> listenerRefs = new HashMap<>();


    /**
     * Keeps the low 24 bits of callFlags and puts the low 4 bits of videoResolution in bits 24 to
     * 27, which handlePermissions splits again. Example: callFlags 0x1234567 and resolution 3 give
     * 0x234567 | 0x3000000 = 0x3234567.
     */
    public static long packCallFlags(long callFlags, long videoResolution) {
        long packed = callFlags & 0x00FFFFFF;
        return ((videoResolution & 0x0F) << 24) | packed;
    }

    /**
     * A null listener gets id 0, which findListener treats as no listener. Otherwise random ids
     * are drawn until one has no entry, so a live registration is never overwritten.
     */
    public final long registerListener(Galvolia.GroupListener listener) {
        if (listener == null) {
            return 0;
        }
        long reqId;
        String key;
        do {
            reqId = Galvolia.random();
            key = "req-" + reqId;
            if (listenerRefs.get(key) == null) break;
        } while (true);
        listenerRefs.put(key, new WeakReference<>(listener));

        return reqId;
    }

    // Find listener for a request id
    public final Galvolia.GroupListener findListener(long reqId) {
        if (0 == reqId) {
            return null;
        }
        String key = "req-" + reqId;
        WeakReference<Galvolia.GroupListener> ref = listenerRefs.get(key);
        if (ref == null) return null;
        return ref.get();
    }

    public static Set getListeners() {
        return groupListeners;
    }

    private static final int FLAG_CREATED = 0x01;
    private static final int FLAG_JOINED = 0x02;
    private static final int FLAG_LEFT = 0x04;
    private static final int FLAG_MEMBERS = 0x08;
    private static final int FLAG_MEMBERS_REMOVED = 0x10;
    private static final int FLAG_ADMIN_RESET = 0x20;
    private static final int FLAG_PARTIAL_MEMBERS = 0x40;
    private static final int FLAG_ERROR = 0x80;

    /**
     * The reader is sequential, so the three byte fields and five longs must be read in exactly
     * this order.
     */
    public final void handleGroupEvent(GalvoliaUtils.SequentialReader r) {
        String name = GalvoliaUtils.byteToString(r.nextBytes());
        String groupAdmin = GalvoliaUtils.byteToString(r.nextBytes());
        String memberAddress = GalvoliaUtils.byteToString(r.nextBytes());
        long gid = r.nextLong(0);
        int gflags = (int) r.nextLong(0);
        long flags = r.nextLong(0);
        long reqId = r.nextLong(0);
        long pin = r.nextLong(0);

        // Group ids 0 and -1 end the event before any profile is fetched or any callback is
        // posted.
        if (gid == 0) {

            return;
        }

        if (-1L == gid) {

            return;
        }

        GalvoliaProfile profile = Galvolia.getProfile(gid);
        // A name already on the profile wins over the packet's name.
        if (TextUtils.isEmpty(profile.name)) {
            profile.name = name;
        }

        // Each flag decodes into its own boolean, so one packet can carry several, such as created
        // together with joined.
        final boolean created = FlagUtils.isSet(flags, FLAG_CREATED);
        final boolean joined = FlagUtils.isSet(flags, FLAG_JOINED);
        final boolean left = FlagUtils.isSet(flags, FLAG_LEFT);
        final boolean membersFull = FlagUtils.isSet(flags, FLAG_MEMBERS);
        final boolean membersRemoved = FlagUtils.isSet(flags, FLAG_MEMBERS_REMOVED);
        final boolean error = FlagUtils.isSet(flags, FLAG_ERROR);
        final boolean reset = FlagUtils.isSet(flags, FLAG_ADMIN_RESET); //clear all existing members
        final boolean partialMembers = FlagUtils.isSet(flags, FLAG_PARTIAL_MEMBERS); //we do not reset members, but just add the given to the profile


        boolean self = false;
        GalvoliaGroupProfile.Member[] members = null;
        // Member packet: the member is queued on the profile and the method returns without
        // callbacks. A plain list goes to profile.members, emptied first on reset or created,
        // while join, leave and partial lists go to membersNew, emptied first only on reset.
        if (null != memberAddress) {
            if (null != groupAdmin)
                profile.groupAdmin = groupAdmin;
            profile.mRequestId = reqId;
            GalvoliaGroupProfile.Member me = new GalvoliaGroupProfile.Member(memberAddress, gflags);
            if (!joined && !left && !partialMembers) {
                if (reset || created)
                    profile.members.clear();
                profile.members.add(me); //add each member
                return;
            }

            if (reset)
                profile.membersNew.clear();
            profile.membersNew.add(me);
            return;
        }

        // Summary packet: reqId picks the listener registered by setMembers, or null if there is
        // none.
        Galvolia.GroupListener gl = findListener(reqId);
        // The collected list is copied out and cleared, so the next batch starts empty. When none
        // of these flags is set, members stays null and self stays false.
        if (membersFull) {
            members = new GalvoliaGroupProfile.Member[profile.members.size()];
            profile.members.toArray(members);
            profile.members.clear();
        } else if (joined || left || partialMembers) {
            for (GalvoliaGroupProfile.Member m : profile.membersNew) {
                // stringChanged returning false is taken as a match with our own address.
                if (!GalvoliaUtils.stringChanged(Galvolia.getAddress(), m.address, true)) {
                    //this member is ourselves
                    if (created && m.isOwner()) {
                        // When we created the group as its owner and hold no admin flags yet, all
                        // 16 low admin bits are granted.
                        if(0 == profile.groupAdminFlags) {
                            profile.groupAdminFlags = 0xFFFF;
                        }
                    }

                    self = true;
                    break;
                }
            }

            members = new GalvoliaGroupProfile.Member[profile.membersNew.size()];
            profile.membersNew.toArray(members);
            profile.membersNew.clear();
        }

        // signal created first, then joined etc.
        final Galvolia.GroupListener listener = gl;
        final GalvoliaGroupProfile.Member[] lambdaMembers = members;
        final boolean lambdaSelf = self;
        // Callbacks run on Galvolia's handler. Values are copied into finals for the anonymous
        // class.
        Galvolia.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The request listener hears about creation first. A full member list goes only to
                // the request listener, if any, and ends the run, as does a join when a request
                // listener exists; other events fall through to the shared listeners.
                if (created)
                {
                    if(null != listener)
                    {
                        listener.Galvolia_onGroupCreated(profile);
                    }
                }

                if (membersFull) {
                    if(null != listener)
                        listener.Galvolia_onGroupMembers(profile, lambdaMembers);
                    return;
                }
                else if (joined) {
                    if(null != listener) {
                        listener.Galvolia_onGroupJoined(profile);
                        return;
                    }
                }

                // A listener's exception is ignored, and the listeners after it still get the event.
                Iterator<Galvolia.GroupListener> itr = groupListeners.iterator();
                while (itr.hasNext()) {
                    Galvolia.GroupListener l = itr.next();
                    if (l == null) continue;
                    try {
                        // When we left, each listener gets onGroupLeft and the profile is marked
                        // not-member and saved once per listener; then every listener gets the
                        // removed members.
                        if (left) {
                            if (lambdaSelf) {
                                l.Galvolia_onGroupLeft(profile);
                                profile.setNotMemberNotDirty();
                                Galvolia.getProfileStore().save();
                            }

                            l.Galvolia_onGroupMembersRemoved(profile, lambdaMembers);
                            continue;
                        } else if (joined || partialMembers) {
                            // onGroupJoined goes out here only when we joined a group we did not
                            // just create.
                            if (joined) {
                                if (lambdaSelf && !created)
                                    l.Galvolia_onGroupJoined(profile);
                            }

                            l.Galvolia_onGroupMembersJoined(profile, lambdaMembers);
                        }
                    } catch (Exception e) {
                        // listener errors are ignored
                    }
                }

            }
        });

    }

    /**
     * Registers l, if given, so the reply packet can find it by request id. remove swaps in a
     * fresh MemberPermissions before zeroing flags and adminFlags, so the caller's object is left
     * untouched.
     */
    public final void setMembers(String[] members, long gid, long pin, GalvoliaGroupProfile.MemberPermissions permissions, boolean remove, Galvolia.GroupListener l) {
        long rid = 0;
        if (null != l) {
            rid = registerListener(l);
        }

        if (null == permissions || remove) {
            permissions = new GalvoliaGroupProfile.MemberPermissions();
        }

        if (remove) {
            permissions.flags = 0L;
            permissions.adminFlags = 0L;
        }

        JNIAPI.JniGroupInfo gi = new JNIAPI.JniGroupInfo();
        gi.gid = gid;
        gi.reqid = rid;
        gi.mflags = permissions.flags;
        gi.aflags = permissions.adminFlags;
        // Call flags and video resolution share one native field; see packCallFlags.
        gi.sflags = GroupEventDispatcher.packCallFlags(permissions.callFlags, permissions.videoResolution);
        gi.sfudur = permissions.callDuration;
        gi.mexpiry = permissions.expiry;
        gi.pin = pin;
        gi.remove = remove ? 1 : 0;

        Galvolia.getJniApi().group_set_members(gi, members);
    }


    private JNIAPI jniApi;

    /**
     * Replaces the static listener set for every instance, not just this one.
     */
    public GroupEventDispatcher(JNIAPI api, Set<Galvolia.GroupListener> listeners) {
        groupListeners = listeners;
        jniApi = api;
    }

    /**
     * Reads gid, reqId, pin and group flags, then four permission longs. The third arrives packed:
     * 0x3234567 yields videoResolution 3 and callFlags 0x234567.
     */
    public static void handlePermissions(GalvoliaUtils.SequentialReader r) {
        long gid = r.nextLong(0);
        long reqId = r.nextLong(0);
        long pin = r.nextLong(0);
        long groupFlags = r.nextLong(0);

        GalvoliaProfile profile = Galvolia.getProfile(gid);
        GalvoliaGroupProfile.MemberPermissions permissions = new GalvoliaGroupProfile.MemberPermissions();
        permissions.flags = r.nextLong(0);
        permissions.adminFlags = r.nextLong(0);
        permissions.callFlags = r.nextLong(0);
        permissions.callDuration = r.nextLong(0);
        permissions.videoResolution = (permissions.callFlags >> 24) & 0x0F; // 4 bits for video resolution
        permissions.callFlags = (permissions.callFlags & 0x00FFFFFF); // 24 bits for call flags

        profile.getGroupProfile().setPermissions(reqId, pin, groupFlags, permissions);
    }

    protected final static int MODE_ADMIN = 0x01;
    protected final static int MODE_MEMBER = 0x02;

    private static final long GROUP_ERROR_NOT_MEMBER = 1;
    private static final long GROUP_ERROR_DELETED = 11;

    /**
     * Error 11 marks the group deleted and error 1 marks us no longer a member, each saved to the
     * profile store. Every error code, known or not, then goes to the group profile with its
     * request id.
     */
    public static void handleGroupError(GalvoliaUtils.SequentialReader r) {
        long gid = r.nextLong(0);
        long reqId = r.nextLong(0);
        long err = r.nextLong(0);

        GalvoliaProfile profile = Galvolia.getProfile(gid);

        if(GROUP_ERROR_DELETED == err) {
            profile.setDeletedNotDirty();
            Galvolia.getProfileStore().save();
        }

        if(GROUP_ERROR_NOT_MEMBER == err) {
            profile.setNotMemberNotDirty();
            Galvolia.getProfileStore().save();
        }

        profile.getGroupProfile().onGroupError(reqId, (int) err);
    }

}
