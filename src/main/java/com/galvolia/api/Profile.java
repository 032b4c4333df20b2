package com.galvolia.api;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * The Profile class represents a contact, either a one-to-one user or a group, in Galvolia.</br>
 * Use it to set and retrieve the name, status, image, and other fields.</br>
 */

@SuppressWarnings({"unused", "CanBeFinal"})
public class Profile implements Galvolia.FileTransferListener {

    protected static final int FLAG_CUSTOMIMAGE = (1 << 12);
    // This covers bits 0 to 23, so FLAG_MARKED at bit 24 lies outside it.
    private static final int FLAG_DBMASK = 0x00ffffff;

    /**
     * Mark constant used to combine with user flags to mark a profile. </br>
     * e.g if (profile.isSet(Profile.FLAG_MARKED)) {}.
     */
    public static final int FLAG_MARKED = (1 << 24);

    /**
     * FLAG: Mute this Profile for galvolia listeners.</br>
     */
    private static final int FLAG_MUTE = (1 << 1);

    /**
     * FLAG: Enable image failed for this Profile</br>
     */
    public static final int FLAG_IMAGEFAILED = (1 << 6);

    /**
     * FLAG: Enable hidden to hide this Profile</br>
     */
    protected static final int FLAG_HIDDEN = (1 << 5);

    /**
     * FLAG: Read only in UI for this Profile</br>
     */
    private static final int FLAG_READONLYUI = (1 << 2);

    //these are internal flags
    protected static final int FLAG_DELETED = (1 << 7);

    protected static final int FLAG_SELFPROFILE = (1 << 4);
    protected static final int FLAG_HASPROFILE = (1 << 9);
    protected static final int FLAG_HASJOINED = (1 << 10);
    protected static final int FLAG_HASUPDATE = (1 << 8);
    protected static final int FLAG_IMAGECHANGED = (1 << 11);
    protected static final int FLAG_INTERNAL = (1 << 31);
    protected static final int FLAG_NOTMEMBER = (1 << 13);
    protected static final int FLAG_OVERRIDELOCAL = (1 << 14);
    protected static final int FLAG_STARTUP = (1 << 26);


    protected static final int SYNCFLAG_CONTACT = (1);
    protected static final int SYNCFLAG_SUBSCRIBE = (1 << 1);
    protected static final int SYNCFLAG_MBLOCKED = (1 << 2);
    protected static final int SYNCFLAG_CBLOCKED = (1 << 3);
    protected static final int SYNCFLAG_VBLOCKED = (1 << 4);
    protected static final int SYNCFLAG_GBLOCKED = (1 << 5);
    protected static final int SYNCFLAG_PBLOCKED = (1 << 6);

    protected static final int SYNCFLAG_FAVORITE = (1 << 9);
    protected static final int SYNCFLAG_DISAPPEARING = (1 << 10);

    protected static final int SYNCFLAG_ARCHIVED = (1 << 11);
    private static final int GALVOLIA_USERSAVE_READAGAIN = 1;
    private static final int GALVOLIA_USERSAVE_NAME = 2;
    private static final int GALVOLIA_USERSAVE_STATUS = 4;
    private static final int GALVOLIA_USERSAVE_INFO = 8;
    private static final int GALVOLIA_USERSAVE_PHOTO = 16;

    private static final int GALVOLIA_USERSAVE_TN = 64;
    private static final int GALVOLIA_USERSAVE_OTHER = 32;
    private static final int GALVOLIA_USERSAVE_ALL = (-1);

    protected static final int SYNCFLAG_DELETED = (1 << 14);

    // The mask covers bits 24 and 25, which are SYNCFLAG_BLOCKTEMP and SYNCFLAG_DELETECONTACT.
    // save clears them after each native call.
    protected static final int SYNCFLAG_TEMPFLAGS = (0x03000000);
    protected static final int SYNCFLAG_BLOCKTEMP = (1 << 24);
    protected static final int SYNCFLAG_DELETECONTACT = (1 << 25);

    public final static int CONFIG_CALLFLAGS = 0x0100;

    public final static int CONFIG_CALLANSWERMODE = 0x0101;

    public final static int CONFIG_CALLREQTO = 272;
    public final static int CONFIG_CALLANSTO = 273;
    public final static int CONFIG_CALLCONNECTTO = 274;


    public transient String address = null;

    protected String name = "";
    protected String alternateName = null; //see getName

    protected String temporaryName = null;

    protected String status = "";
    protected String info = "";
    protected String imageUrl = "";
    protected String custom = "";
    public String draft = null; //persistent draft info

    public long groupid = 0; //group id
    protected boolean realtime = false;


    // New profiles start out as subscribed contacts.
    protected long syncFlags = (SYNCFLAG_CONTACT | SYNCFLAG_SUBSCRIBE);

    protected long uid = 0;
    protected long flag = 0;
    public long uiFlags = 0;

    /**
     * App specified user data
     **/

    public long customFlags = 0; //free to use for app developers


    protected transient long lookupTimestamp = 0;
    protected long nameLookupTimestamp = 0;
    protected long imageLookupTimestamp = 0;
    protected boolean lookupInProgress = false;
    protected boolean updateListenerPending = false;

    private boolean hasAlternateName = false;
    private boolean phoneBookLookedup = false;
    protected boolean privateProfile = true;
    /**
     * App specified temporary user data
     **/
    public transient Object other = null;

    private int imageRetries = 0;
    private final int maxImageRetries = 3;

    public boolean newProfile = false;

    protected Bitmap image = null;
    protected Bitmap temporaryImage = null;
    protected Bitmap thumbnail = null;

    protected String groupAdmin = null;
    protected long groupAdminFlags = 0;
    protected long groupFlags = 0;
    protected boolean groupMembersUpdated = false; //a hint that group members have been updated
    protected List<GalvoliaGroupProfile.Member> members = new ArrayList<GalvoliaGroupProfile.Member>();
    protected List<GalvoliaGroupProfile.Member> membersNew = new ArrayList<GalvoliaGroupProfile.Member>();
    private WeakReference<Bitmap> weakImage = null;

    protected long localProfileFields = 0;

    protected boolean selfProfile = false;
    protected long mRequestId = 0;
    protected long mDbId = 0;

    // Sent thumbnails default to 128x128 at quality 50 and saved ones to quality 70.
    // setThumbnailProperties never lets the saved values fall below the sent ones.
    private ImageProperties tnSendProp = new ImageProperties(128, 128, 50, 2);
    private ImageProperties tnSaveProp = new ImageProperties(128, 128, 70, 0);
    private ImageProperties imageProp = new ImageProperties(800, 800, 70, 0);
    private ImageProperties imageMedProp = new ImageProperties(400, 400, 50, 0);
    protected Set<GalvoliaProfile.Listener> mListeners = null;


    /**
     * Flag set when profile setting are updated and not yet saved
     */
    private boolean dirty = false;

    /**
     * flag set when image transfer is in progress
     */
    private boolean transferInProgress = false;

    /**
     * flag set when persistent profile is updated and  not yet uploaded to server
     */
    private boolean needUpload = false;

    private boolean imageInUse = false;

    /**
     * Flag set when profile data is being exported to native engine
     */
    private boolean saveInProgress = false;

    /**
     * Profile visibility to server
     */
    private int visibility = 1;

    /**
     * Sync type for profile data
     */
    private int syncType = 0;

    /**
     * Visibility mask for profile data
     */
    private int visibles = 0;

    /**
     * Online status expiry timestamp
     */
    private long mOnlineExpiryTs = 0;

    /**
     * Message timestamp
     */
    private long mMessageTs = 0;

    /**
     * Online status
     */
    private boolean mOnline = false;

    /**
     * Joined status
     */
    private boolean mJoined = false;

    /**
     * Left status
     */
    private boolean mLeft = false;

    /**
     * Timer task
     */
    private TimerTask mTimerTask = null;

    /**
     * Last seen
     */
    private GalvoliaDateTime mLastSeen = null;


    // Self profiles can always publish. Groups can publish only when bit 0 of groupAdminFlags is
    // set, and one-to-one peer profiles never can.
    public boolean canPublish() {
        if (selfProfile) return true;
        if (groupid <= 0) return false;
        return ((groupAdminFlags & 1) > 0);
    }

    /**
     * Check if profile can be updated
     * <p/>
     *
     * @return return true if this user can update profile, else false.
     */
    public boolean canUpdate() {
        // Profiles that cannot publish are always updatable. Publishable ones are blocked only
        // while a save is in progress.
        if (!canPublish()) return true;
        return !saveInProgress;
    }

    // While a lookup is running the notification is held back. informListenersIfPending sends it
    // later.
    public void informListeners() {
        if (lookupInProgress) {
            updateListenerPending = true;
            return;
        }

        updateListenerPending = false;
        informListeners(false, 0);
    }

    // Posting to the main handler means listeners always run on the UI thread, whatever thread
    // called this.
    public void informListeners(final boolean endToEnd, final int flags) {
        Galvolia.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                informListeners_inui(endToEnd, flags);
            }
        });
    }

    // Store-wide listeners run first, then this profile's own listeners. A throwing listener stops
    // the rest of its own set but not the other set.
    private void informListeners_inui(boolean endToEnd, int flags) {
        ProfilesManager m = Galvolia.getProfileStore();
        // Every instance reaching here must be a GalvoliaProfile. The cast sits outside the try
        // blocks, so a failure would propagate.
        GalvoliaProfile profile = (GalvoliaProfile) this;
        if (null != m) {
            try {
                if (endToEnd) {
                    Iterator<Galvolia.EndToEndEncryptionListener> ie = m.encryptionListeners.iterator();
                    while (ie.hasNext()) {
                        Galvolia.EndToEndEncryptionListener l = ie.next();
                        if (l == null) continue;
                        l.Galvolia_onEndToEndEncryption(profile, flags);
                    }
                } else {
                    Iterator<Galvolia.ProfileListener> iterator = m.profileListeners.iterator();
                    while (iterator.hasNext()) {
                        Galvolia.ProfileListener l = iterator.next();
                        if (l == null) continue;
                        l.Galvolia_onProfileUpdated(profile);
                    }
                }
            } catch (Exception e) {
            }
        }

        // The set is weakly keyed, so listeners that have been garbage collected are simply
        // absent.
        Set<GalvoliaProfile.Listener> listeners = mListeners;
        if (null == listeners) return;
        Iterator<GalvoliaProfile.Listener> iterator = listeners.iterator();

        try {
            while (iterator.hasNext()) {
                GalvoliaProfile.Listener l = iterator.next();
                if (l == null) continue;
                if (endToEnd) l.GalvoliaProfile_onEndToEndEncryption(profile, flags);
                else l.GalvoliaProfile_onUpdate(profile);
            }
        } catch (Exception e) {
        }
    }

    // uid and groupid are overwritten only by positive values, so copying from a blank profile
    // clears the fields but keeps the identity. address is never copied.
    public void copyFrom(Profile e) {
        if (e.uid > 0) uid = e.uid;
        if (e.groupid > 0) groupid = e.groupid;
        name = e.name;

        status = e.status;
        info = e.info;
        imageUrl = e.imageUrl;
        custom = e.custom;
        thumbnail = null;

        flag = e.flag;
        syncFlags = e.syncFlags;
        groupAdminFlags = e.groupAdminFlags;
        realtime = e.realtime;
        newProfile = false;

        // Resetting the lookup timestamps forces fresh name and image lookups. onUpdate then
        // re-evaluates the image.
        lookupTimestamp = 0;
        nameLookupTimestamp = 0;
        imageLookupTimestamp = 0;
        onUpdate();
    }

    // The image is decoded cropped to imageProp.width (800 by default). Any exception yields null.
    private Bitmap loadImage(String path) {
        try {
            BitmapScaler.ImageInfo info = new BitmapScaler.ImageInfo();
            return BitmapScaler.decodeFileScaledWithMode(path, 0, 0, imageProp.width, BitmapScaler.ScaleMode.MODE_CROP, info);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean save() {
        return save(false);
    }

    public boolean save(boolean permanent) {
        // Nothing is saved unless a setter marked the profile dirty, and that case still reports
        // success.
        if (!dirty) return true;

        // The check and the set happen under the lock so that only one plain save runs at a time.
        // A permanent save passes even while a save is flagged as running, because the upload
        // completion handler calls save(true) to finish a save that was deferred.
        synchronized (this) {
            if (saveInProgress && !permanent) return false;
            saveInProgress = true;
        }

        disableProfileSync();

        // A pending image with no URL yet defers the whole save. The upload starts, dirty and
        // saveInProgress stay set, and a plain save() returns false until the upload finishes and
        // calls save(true) with the new URL. An upload that cannot start (another transfer
        // running, or the retry limit reached) ends the save with false and nothing saved. With
        // no local file, or a URL already present, the upload is dropped.
        if (needUpload) {
            String path = getImagePath(true);
            if (path != null && TextUtils.isEmpty(imageUrl)) {
                if (startImageTransfer(true)) return true;
                saveInProgress = false;
                return false;
            } else {
                needUpload = false;
            }
        }


        // These arrays are positional, so reordering or inserting entries changes what the native
        // call receives.
        String[] sParams = {name, address, status, info, imageUrl, null, null, null};
        // The custom field goes out as bytes in the platform default charset. A null value sends
        // null.
        byte[][] bParams = {custom != null ? custom.getBytes() : null, null};

        long[] params = {groupid, localProfileFields, flag,
                syncFlags, visibility, syncType, visibles, groupFlags, groupAdminFlags, 0, 0};

        // The flags are cleared before the native call, so a setter that runs afterwards marks the
        // profile dirty again and is saved next time.
        dirty = false;
        saveInProgress = false;

        // The syncFlags sent here still carry the SYNCFLAG_TEMPFLAGS bits (0x03000000, bits 24 and
        // 25: BLOCKTEMP and DELETECONTACT). They are cleared only after this call, so each one is
        // delivered once.
        Galvolia.getNativeApi().native_function(10, sParams, bParams, params);

        // clear block temps and other temporary flags
        syncFlags &= (~SYNCFLAG_TEMPFLAGS);
        informListeners();
        return true;
    }

    // Unlike enableSyncFlag, this does not mark the profile dirty. Callers that need the change
    // persisted set dirty themselves, as setMuted and setHidden do.
    public void enableFlag(int flag, boolean enable) {
        this.flag = (enable) ? (this.flag | flag) : (this.flag & ~flag);
    }

    public void enableSyncFlag(int flag, boolean enable) {
        dirty = true;
        this.syncFlags = (enable) ? (this.syncFlags | flag) : (this.syncFlags & ~flag);
    }

    // When several bits are passed, this is true if any of them is set.
    public boolean isSyncFlagSet(int flag) {
        return ((this.syncFlags & flag) > 0);
    }

    public GalvoliaMessage newMessage() {
        GalvoliaMessage m = new GalvoliaMessage((GalvoliaProfile) this);
        m.initDefaults();
        return m;
    }

    public GalvoliaPresence newPresence() {
        return new GalvoliaPresence((GalvoliaProfile) this);
    }

    public void sendTyping() {
        new GalvoliaPresence((GalvoliaProfile) this).sendTyping();
    }

    public void sendJoined() {
        new GalvoliaPresence((GalvoliaProfile) this).sendJoined();
    }

    public void sendLeft() {
        new GalvoliaPresence((GalvoliaProfile) this).sendLeft();
    }

    public synchronized void removeListener(GalvoliaProfile.Listener l) {
        if (mListeners != null) mListeners.remove(l);
    }

    // Listeners are held weakly. The caller must keep its own strong reference, or updates stop
    // arriving without notice. Adding the same listener twice has no effect.
    public synchronized void addListener(GalvoliaProfile.Listener l) {
        if (mListeners == null)
            mListeners = Collections.newSetFromMap(new WeakHashMap<GalvoliaProfile.Listener, Boolean>());
        mListeners.add(l);
    }

    public GalvoliaReadSession createReadSession(Galvolia.MessageListener listener) {
        //make sure image exists
        getImagePath(true);
        return new GalvoliaReadSession((GalvoliaProfile) this, listener);
    }

    public void disableProfileSync() {
        if (!canPublish()) return;
        // For a one-to-one profile the value 1 is passed in place of a group id.
        Galvolia.getNativeApi().disable_contact_sync((groupid <= 0) ? 1 : groupid);
    }

    private synchronized void onTimer() {
    }

    private synchronized void scheduleTimer(int interval) {
        if (mTimerTask != null) return;

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Galvolia.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onTimer();
                    }
                });

            }
        };
    }

    // The phonebook is consulted at most once per instance, only for non-private profiles without
    // an app override, and only when the contacts manager is enabled. privateProfile starts true,
    // so setPrivate(false) is needed first. customizeProfile runs on every call.
    private void lookup() {
        if (!hasAlternateName && !phoneBookLookedup) if (!privateProfile)
            if (Galvolia.getPhoneContactsManager().isStarted()) {
                phoneBookLookedup = true;
                Galvolia.getPhoneContactsManager().applyContactName(this);
            }


        if ((this instanceof GalvoliaProfile))
            Galvolia.getProfileStore().customizeProfile((GalvoliaProfile) this);
    }

    public void overrideFromContactName(String name) {
        // A name set through setOverrideName takes precedence over phonebook names.
        if (hasAlternateName) return; //already set by the app
        overrideNameInternal(name);
    }

    private void overrideNameInternal(String name) {
        // Unchanged names cause no cache invalidation or notification.
        if (!GalvoliaUtils.stringChanged(alternateName, name, false)) return;
        Galvolia.getProfileStore().invalidateCache();
        alternateName = name;

        informListeners();
    }

    // After 3 failed attempts the image is marked failed, which also sets dirty. Further transfers
    // are refused until imageRetries is reset by setImageUrl, onUpdate or a successful transfer.
    private boolean isRetriesExceeded() {
        if (imageRetries >= maxImageRetries) {
            setImageFailed(true);
            return true;
        }

        return false;
    }

    private int listenerCount() {
        Set<GalvoliaProfile.Listener> listeners = mListeners;
        if (null == listeners) return 0;
        int count = 0;
        Iterator<GalvoliaProfile.Listener> iterator = listeners.iterator();
        try {
            while (iterator.hasNext()) {
                GalvoliaProfile.Listener l = iterator.next();
                if (l == null) continue;
                count++;
            }
        } catch (Exception e) {
        }

        return count;
    }

    // A non-null value sets the field's bit. A null value clears it and sets bit 0 (READAGAIN)
    // when the old value was null or non-empty. Example: setStatus(null) over "away" clears 4 and
    // sets 1. An empty string counts as a value, not a clear.
    private void setProfileField(Object existing, Object newValue, long valueFlag) {
        dirty = true;
        if (null == newValue) {
            // clear bit
            localProfileFields &= ~valueFlag;
            if (null == existing) localProfileFields |= GALVOLIA_USERSAVE_READAGAIN;

            if (existing instanceof String) {
                String value = (String) existing;
                if (!TextUtils.isEmpty(value)) localProfileFields |= GALVOLIA_USERSAVE_READAGAIN;
            }

            return;
        }

        localProfileFields |= valueFlag;
    }

    public void getTemporaryImages() {
        // The store is asked at most once per store reset. The timestamp set below exceeds
        // lastResetTime until the next reset.
        if (imageLookupTimestamp > Galvolia.getProfileStore().lastResetTime) return;
        imageLookupTimestamp = Galvolia.getTimestamp();

        Bitmap bitmap = Galvolia.getProfileStore().getProfileImage((GalvoliaProfile) this);
        if (bitmap == null) return;

        setTemporaryImage(null, bitmap);
    }

    public void setTemporaryName(String temporaryName) {
        if (!GalvoliaUtils.stringChanged(this.temporaryName, temporaryName, false)) return;
        this.temporaryName = temporaryName;
        Galvolia.getProfileStore().invalidateCache();
        informListeners();
    }

    // The thumbnail is built from the given thumbnail, or from the full image when none is given.
    public void setTemporaryImage(Bitmap image, Bitmap thumbnail) {
        temporaryImage = image;
        Bitmap b = thumbnail;
        if (null == thumbnail && null != image) b = image;
        if (null != b)
            this.thumbnail = Galvolia.getNativeApi().create_profileimages(null, b, null, 0, 0, 0, 0, 0, 0);

        // Listeners are not notified when there is neither a new source nor an existing thumbnail.
        if (b == null && this.thumbnail == null) return;

        informListeners();
    }

    public void deletePicture() {
        Galvolia.getNativeApi().delete_profileimages(address, groupid, (selfProfile) ? 1 : 0);
    }

    @Override
    public boolean Galvolia_onFileTransferProgress(GalvoliaFileTransfer fileTransfer) {
        // Callbacks are ignored unless this profile started a transfer and that transfer has
        // finished.
        if (!transferInProgress) return true;
        if (fileTransfer.inProgress) return true;

        // On failure the retry count rises and the in-progress flag is cleared, so a later getter
        // can retry up to maxImageRetries. A failed upload also ends the save deferred in save(),
        // which stays dirty for a later save() to retry.
        if (!fileTransfer.result) {
            imageRetries++;
            transferInProgress = false;
            if (fileTransfer.upload) saveInProgress = false;
            return true;
        }

        // On a finished upload the URL is stored and save(true) completes the save deferred in
        // save(), despite saveInProgress still being set.
        if (fileTransfer.upload) {
            imageUrl = fileTransfer.getUrl();
            transferInProgress = false;
            imageRetries = 0;
            save(true);
            return true;
        }

        image = null;
        String path = fileTransfer.getPath();
        transferInProgress = false;

        // On download, the files are rebuilt from the file. A null result means the image is
        // unusable.
        thumbnail = Galvolia.getNativeApi().create_profileimages(path, null, address, groupid, (selfProfile) ? 1 : 0, 0, 1, (canPublish()) ? 1 : 0, 1);

        if (thumbnail == null) {
            imageUrl = null;
            // Setting retries to the maximum makes the next image access mark the image failed and
            // stop downloading.
            imageRetries = maxImageRetries;
            return true;
        }
        imageRetries = 0;
        informListeners();
        return true;
    }

    private boolean startImageTransfer(boolean upload) {
        synchronized (this) {
            // The check and set under the lock allow only one transfer per profile at a time.
            if (transferInProgress) return false;
            if (isRetriesExceeded()) return false;
            // A download is pointless when the full image is already loaded or no URL exists.
            // Forcing the retries to the maximum stops later getters from trying again.
            if (!upload && (image != null || TextUtils.isEmpty(imageUrl))) {
                imageRetries = maxImageRetries;
                return false;
            }

            transferInProgress = true;
        }

        String path = (upload) ? getImagePath(true) : getImagePath(false);

        if (path == null) {
            return false;
        }

        GalvoliaFile file = new GalvoliaFile();
        // 1 is upload and 2 is download.
        file.transferMode = (upload) ? 1 : 2;
        file.url = imageUrl;
        file.path = path;


        GalvoliaFileTransfer fileTransfer = new GalvoliaFileTransfer(file, (GalvoliaProfile) this, 1, this);
        Galvolia.startFileTransfer(fileTransfer);
        return true;
    }

    // The order is: cached bitmap, retry limit, local file, temporary image from the store, then a
    // background download. Until the download lands, the temporary image (possibly null) is
    // returned, and listeners are told once it arrives.
    public Bitmap getImage() {
        lookup();
        imageInUse = true;
        if (image != null) return image;
        if (isRetriesExceeded()) return image;

        String path = getImagePath(true);
        if (!TextUtils.isEmpty(path))
            image = loadImage(path);

        if (null != image) return image;

        getTemporaryImages();
        if (!TextUtils.isEmpty(imageUrl)) {
            startImageTransfer(false);
        }

        return temporaryImage;
    }

    public void setImage(Bitmap bitmap) {
        disableProfileSync();

        image = bitmap;
        temporaryImage = null;
        setImageFailed(false);

        dirty = true;
        // A null bitmap removes the local pictures. For publishable profiles it also clears the
        // URL, so the next save sends the removal.
        if (null == bitmap) {
            needUpload = false;
            enableFlag(FLAG_CUSTOMIMAGE, false);
            thumbnail = null;
            deletePicture();
            if (canPublish()) {
                imageUrl = null;
                dirty = true;
            }
            return;
        }

        // Publishable profiles queue an upload for the next save. Others mark the image custom so
        // that onUpdate never replaces it with the server image.
        if (canPublish())
            needUpload = true;
        else enableFlag(FLAG_CUSTOMIMAGE, true);

        // save() uploads only when imageUrl is empty, so clearing it here is what triggers the
        // upload.
        if (canPublish())
            imageUrl = null;

        thumbnail = Galvolia.getNativeApi().create_profileimages(null, bitmap, address, groupid, (selfProfile) ? 1 : 0, 1, 1, (canPublish()) ? 1 : 0, 1);
    }

    public boolean setImageFromFile(String path) {
        if (!Galvolia.fileExists(path)) return false;
        Bitmap b = loadImage(path);
        if (b != null) {
            setImage(b);
            return true;
        }

        return false;
    }

    public boolean setImageFromSteam(InputStream inputStream, boolean shouldResize, boolean saveCopyInProfilePicture) {
        return false;
    }

    public boolean setImageFromUri(Uri uri, boolean shouldResize, boolean saveCopyInProfilePicture) {
        return false;
    }

    // For publishable profiles this only records the URL for the next save. Others reset their
    // image state and start downloading at once.
    public void setImageUrl(String imageUrl) {
        if (TextUtils.equals(imageUrl, this.imageUrl)) return;
        setProfileField(this.imageUrl, imageUrl, GALVOLIA_USERSAVE_PHOTO);
        enableFlag(FLAG_CUSTOMIMAGE, false);
        imageRetries = 0;
        this.imageUrl = imageUrl;
        thumbnail = null;
        image = null;
        temporaryImage = null;
        setImageFailed(false);
        if (canPublish()) return;

        // FLAG_CUSTOMIMAGE was cleared above, so onUpdate does not return early.
        onUpdate();
        startImageTransfer(false);
    }

    public Bitmap getThumbnail() {
        lookup();
        imageInUse = true;
        if (thumbnail != null) return thumbnail;
        if (isRetriesExceeded()) return thumbnail;

        String path = getThumbnailPath(true);
        if (!TextUtils.isEmpty(path)) {
            thumbnail = ImageUtils.loadBitmap(path);
            if (null != thumbnail) return thumbnail;
        }
        getTemporaryImages();

        // Profiles with a custom local image never download the server image.
        if ((flag & FLAG_CUSTOMIMAGE) > 0) {
            return null;
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            startImageTransfer(false);
        }


        return null;
    }

    public void onUpdate() {
        // A custom local image wins over any server update.
        if ((flag & FLAG_CUSTOMIMAGE) > 0) return;
        // Cached bitmaps are dropped when the image has changed or no URL exists. Only self
        // profiles, or images already used by live listeners, are downloaded eagerly.
        if (isSet(FLAG_IMAGECHANGED) || TextUtils.isEmpty(imageUrl)) {
            enableFlag(FLAG_IMAGECHANGED, false);
            thumbnail = null;
            image = null;
            imageRetries = 0;

            if (selfProfile || (imageInUse && listenerCount() > 0)) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    startImageTransfer(false);
                }
            }
        }
    }

    public String getNameOrAddress() {
        String name = getName();
        if (!TextUtils.isEmpty(name)) return name;
        return address;
    }

    public String getFirstNameOrAddress() {
        String name = getFirstName();
        if (!TextUtils.isEmpty(name)) return name;
        return address;
    }

    public String getFirstName() {
        String name = getName();
        // An empty or null name is returned unchanged.
        if (TextUtils.isEmpty(name)) return name;
        return Galvolia.getFirstName(name);
    }

    // Out-of-range values are ignored one by one, e.g. (1500, 600, 80) changes only the height, to
    // 600.
    public void setImageProperties(int widthInPx, int heightInPx, int quality) {
        if (widthInPx >= 200 && widthInPx <= 1200)
            imageProp.width = widthInPx;

        if (heightInPx >= 200 && heightInPx <= 1200)
            imageProp.height = heightInPx;

        if (quality >= 10 && quality <= 75)
            imageProp.quality = quality;
    }

    // The sent properties take the value directly, but the saved ones only ever grow. Example:
    // width 96 leaves saved at 128, while width 256 sets both to 256.
    public void setThumbnailProperties(int widthInPx, int heightInPx, int quality) {
        if (widthInPx >= 64 && widthInPx <= 300) {
            tnSendProp.width = widthInPx;
            if (widthInPx > tnSaveProp.width) tnSaveProp.width = widthInPx;
        }

        if (heightInPx >= 64 && heightInPx <= 300) {
            tnSendProp.height = heightInPx;
            if (heightInPx > tnSaveProp.height) tnSaveProp.height = heightInPx;
        }

        if (quality >= 10 && quality <= 75) {
            tnSendProp.quality = quality;
            if (quality > tnSaveProp.quality) tnSaveProp.quality = quality;
        }
    }

    public boolean isLookedup() {
        return (lookupTimestamp > 0);
    }

    public boolean isProfileSynced() {
        return isSet(FLAG_HASPROFILE);
    }

    public boolean isSyncedProfileRecent() {
        return isSet(FLAG_HASUPDATE);
    }

    // With update false, the path is returned even if no file exists there. With update true, a
    // missing file drops the cached image, starts a download when a URL exists, and returns null.
    public String getImagePath(boolean update) {
        imageInUse = true;
        String path = Galvolia.getNativeApi().get_profileimage_path(address, groupid, (selfProfile) ? 1 : 0, 0, 0);
        if (!update) return path;
        if (FileUtils.fileExists(path)) return path;
        image = null;

        if (!TextUtils.isEmpty(imageUrl)) {
            //this will request for download
            startImageTransfer(false);
        }

        return null;
    }

    public String getLocalThumbnailPath() {
        return Galvolia.getNativeApi().get_profileimage_path(address, groupid, (selfProfile) ? 1 : 0, 1, 1);
    }

    public String getServerThumbnailPath() {
        return Galvolia.getNativeApi().get_profileimage_path(address, groupid, (selfProfile) ? 1 : 0, 1, 0);
    }

    public String getThumbnailPath(boolean update) {
        String path = getLocalThumbnailPath();

        if (!update) return path;

        // check if path exists
        if (FileUtils.fileExists(path)) return path;

        // if not, copy the server thumbnail to the local path
        path = getServerThumbnailPath();
        if (FileUtils.fileExists(path)) {
            String dest = getLocalThumbnailPath();
            FileUtils.copyFile(path, dest);
            return path;
        }

        return null;
    }

    public String getInfo() {
        lookup();
        // This never returns null. The same holds for getStatus.
        return (TextUtils.isEmpty(info)) ? "" : info;
    }

    public void setInfo(String info) {
        if (!GalvoliaUtils.stringChanged(this.info, info, false)) return;
        setProfileField(this.info, info, GALVOLIA_USERSAVE_INFO);
        this.info = info;
    }

    public String getStatus() {
        lookup();
        return (TextUtils.isEmpty(status)) ? "" : status;
    }

    public void setStatus(String status) {
        if (!GalvoliaUtils.stringChanged(this.status, status, false)) return;
        setProfileField(this.status, status, GALVOLIA_USERSAVE_STATUS);
        this.status = status;
    }

    public String getCustomProfile() {
        return custom;
    }

    public void setCustomProfile(String custom) {
        if (!GalvoliaUtils.stringChanged(this.custom, custom, false)) return;

        setProfileField(this.custom, custom, GALVOLIA_USERSAVE_OTHER);
        this.custom = custom;
    }

    public void setDateOfBirth(int day, int month, int year, long timestamp) {
        dirty = true;
    }

    public void setGender(int gender) {
        dirty = true;
    }

    // Precedence is: override or phonebook name, own name, temporary name from the store (fetched
    // once per store reset), "Group <id>" for groups, else "".
    public String getName() {
        lookup();
        if (!TextUtils.isEmpty(alternateName)) return alternateName;
        if (!TextUtils.isEmpty(name)) return name;

        if (TextUtils.isEmpty(temporaryName) && nameLookupTimestamp < Galvolia.getProfileStore().lastResetTime) {
            nameLookupTimestamp = Galvolia.getTimestamp();
            temporaryName = Galvolia.getProfileStore().getProfileName((GalvoliaProfile) this);
            // Listeners hear about the name only when the store actually supplied one.
            if (!TextUtils.isEmpty(temporaryName)) informListeners();
        }

        if (!TextUtils.isEmpty(temporaryName)) return temporaryName;

        if (groupid > 0) return "Group " + groupid;

        return "";
    }

    public void setName(String name) {
        if (!GalvoliaUtils.stringChanged(this.name, name, false)) return;
        setProfileField(this.name, name, GALVOLIA_USERSAVE_NAME);
        this.name = name;
        // The cache is invalidated after the field changes, so lookups that rebuild it see the new
        // name.
        Galvolia.getProfileStore().invalidateCache();
    }

    public void setPrivate(boolean b) {
        privateProfile = b;
    }

    public void setOverrideName(String name) {
        hasAlternateName = true;
        overrideNameInternal(name);
    }

    /**
     * Check if user is currently online.
     * <p/>
     * This function checks if user is currently online based on
     * server notifications.
     * This function is not valid in group context.
     * <p/>
     *
     * @return returns true if the user for this profile is online, else false.
     */
    public boolean isUserOnline() {
        if (groupid > 0) return false;
        return Galvolia.getNativeApi().is_online(address) > 0;
    }

    /**
     * Check if user is currently typing in the personal chat
     * <p/>
     * This function checks if user has recently given notifications
     * for typing.
     * <p/>
     * This function may return false for some transient states, e.g if another session
     * of the user is not typing.
     *
     * @return returns true if the user for this profile is currently typing, else false.
     */
    public boolean isUserTyping(long currentTs) {
        if (groupid > 0) return false;
        return Galvolia.getNativeApi().is_typing(address, currentTs) > 0;
    }

    /**
     * Returns the last seen time of the user.
     * <p/>
     *
     * @return returns a GalvoliaDateTime instance with the last seen time, or null if it is not known.
     */
    public GalvoliaDateTime getUserLastSeen() {
        if (groupid > 0) return null;

        long ts = Galvolia.getNativeApi().get_lastseen(address);
        // A value of 0 means the last seen time is unknown.
        if (0 == ts)
            return null;

        // One instance is created lazily and then overwritten on every call, so a caller that
        // keeps it will see later values.
        if (null == mLastSeen) {
            synchronized (this) {
                if (null == mLastSeen)
                    mLastSeen = new GalvoliaDateTime();
            }
        }

        mLastSeen.setTimestamp(ts);
        return mLastSeen;
    }

    /**
     * Check if user is currently joined in the personal chat
     * <p/>
     * This function checks if user has recently given notifications
     * for joined.
     * <p/>
     * This function may return false for some transient states, e.g if another session
     * of the user is not joined.
     *
     * @return returns true if the user for this profile is currently joined, else false.
     */
    public boolean isUserChatting(long currentTs) {
        if (groupid > 0) return false;

        return Galvolia.getNativeApi().is_joined(address, currentTs) > 0;
    }

    /**
     * Check if user is currently in a valid call
     * <p/>
     *
     * @return returns true if the user for this profile is currently in a valid call, else false
     */
    public boolean isCallInProgress() {
        // The two methods below read bit 1 of this result as voice and bit 2 as video.
        return (Galvolia.getNativeApi().is_call_inprogress(uid, groupid) > 0);
    }

    /**
     * Check if user is currently in a valid video call
     * <p/>
     *
     * @return returns true if the user for this profile is currently in a video call, else false
     */
    public boolean isVideoCallInProgress() {
        return ((Galvolia.getNativeApi().is_call_inprogress(uid, groupid) & 2) > 0);
    }

    /**
     * Check if user is currently in a valid voice call
     * <p/>
     *
     * @return returns true if the user for this profile is currently in a voice call, else false
     */
    public boolean isVoiceCallInProgress() {
        return ((Galvolia.getNativeApi().is_call_inprogress(uid, groupid) & 1) > 0);
    }

    /**
     * Get address
     * <p/>
     *
     * @return returns address of this user.
     */
    public String getAddress() {
        // A self profile reports the logged-in address rather than its address field.
        return (selfProfile) ? Galvolia.getAddress() : address;
    }

    /**
     * Get user id for this profile
     * <p/>
     *
     * @return returns the user id(uid) of this profile.
     */
    public long getUid() {
        return uid;
    }

    public long getGroupId() {
        return groupid;
    }

    public String getImageUrl() {
        lookup();
        return imageUrl;
    }

    public void informListenersIfPending() {
        if (updateListenerPending) informListeners();
    }

    /**
     * Check if this profile is active
     * <p/>
     *
     * @return returns true if it is active, else false.
     */
    public boolean isActive() {
        return !isSet(FLAG_NOTMEMBER | FLAG_DELETED);
    }

    /**
     * Check if this profile is deleted.
     * <p/>
     *
     * @return returns true if it is deleted, else false.
     */
    public boolean isDeleted() {
        return isSet(FLAG_DELETED);
    }

    public void setDeleted() {
        dirty = true;
        enableFlag(FLAG_DELETED, true);
    }

    // This applies a change that came from elsewhere: nothing is saved, admin rights are revoked
    // and listeners are told.
    public void setDeletedNotDirty() {
        enableFlag(FLAG_DELETED, true);
        groupAdminFlags = 0;
        informListeners();
    }

    public void setNotMemberNotDirty() {
        boolean wasNotMember = isSet(FLAG_NOTMEMBER);
        enableFlag(FLAG_NOTMEMBER, true);
        groupAdminFlags = 0;
        // Listeners are told only on the transition into not-member.
        if (!wasNotMember) informListeners();
    }

    /**
     * Checks whether this profile is a group.
     * <p/>
     *
     * @return returns {@code true} if this profile is a group or else returns false.
     */

    public boolean isGroup() {
        return groupid > 0;
    }

    public void archive(boolean archiveChat) {
        enableSyncFlag(SYNCFLAG_ARCHIVED, archiveChat);
    }

    public void subscribe(boolean isSubscribe) {
        enableSyncFlag(SYNCFLAG_SUBSCRIBE, isSubscribe);
    }

    public void publish(boolean isPublish, boolean isDiscoverable, int visibility) {
        subscribe(isPublish);
    }

    public void setContact(boolean isContact, int type) {
        // The self profile is never treated as a contact.
        if (selfProfile) return;
        //type is not used
        enableSyncFlag(SYNCFLAG_CONTACT, isContact);
    }

    public void favorite(boolean isContact) {
        enableSyncFlag(SYNCFLAG_FAVORITE, isContact);
    }

    public boolean isSelfProfile() {
        // This reads the flag bit, not the selfProfile field.
        return ((flag & FLAG_SELFPROFILE) == FLAG_SELFPROFILE);
    }

    // Groups are always valid destinations, one-to-one profiles need an address, and the self
    // profile never is.
    public boolean isValidDestination() {
        if (isSelfProfile()) return false;

        if (isGroup()) {
            return true;
        }

        return !TextUtils.isEmpty(address);
    }

    public void resync() {
    }

    public boolean isImageFailed() {
        return isSet(FLAG_IMAGEFAILED);
    }

    public void setImageFailed(boolean isFailed) {
        dirty = true;
        enableFlag(FLAG_IMAGEFAILED, isFailed);
    }

    public void toggleFlag(int flag) {
        boolean isSet = isSet(flag);
        enableFlag(flag, !isSet);
    }

    public void toggleMark() {
        toggleFlag(FLAG_MARKED);
    }

    public void setMarked(boolean isMark) {
        enableFlag(FLAG_MARKED, isMark);
    }

    public boolean isMarked() {
        return isSet(FLAG_MARKED);
    }

    public void toggleMuted() {
        setMuted(!isMuted());
    }

    public boolean isMuted() {
        return (isSet(FLAG_MUTE));
    }

    public void setMuted(boolean isMute) {
        dirty = true;
        enableFlag(FLAG_MUTE, isMute);
    }

    /**
     * Check if this profile is hidden.
     * <p/>
     *
     * @return returns true if it is hidden, else false.
     */
    public boolean isHidden() {
        return isSet(FLAG_HIDDEN);
    }

    public void setHidden(boolean isHidden) {
        dirty = true;
        Galvolia.getProfileStore().invalidateCache();
        enableFlag(FLAG_HIDDEN, isHidden);
    }

    public void toggleHidden() {
        setHidden(!isHidden());
    }

    public void deleteUserProfile() {
        // The blank copy keeps uid and groupid, as copyFrom preserves positive ids. copyFrom does
        // not mark the profile dirty, so that is done here for save to send the cleared profile.
        if (selfProfile) return;

        deletePicture();
        copyFrom(new GalvoliaProfile());
        dirty = true;
        save();
    }

    /**
     * Checks whether a flag is set.
     * </p>
     *
     * @param flag, given flag is checked in saved flags.
     * @return returns {@code true} if flag is set or else returns false.
     */

    public boolean isSet(int flag) {
        // This is true if any of the given bits is set, e.g. isActive passes FLAG_NOTMEMBER |
        // FLAG_DELETED together.
        return ((this.flag & flag) > 0);
    }

    /**
     * Checks if profile up date realtime.
     * </p>
     *
     * @return returns {@code true} if realtime updates are enabled else false.
     */

    public boolean isUpdateRealtime() {
        return realtime;
    }

    public void setSyncType(int type) {
        syncType = type;
    }

    /**
     * Sets the visibility of the profile.
     *
     * @param visibility Applicable visibility of the profile on galvolia platform.
     */

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public static final class ImageProperties {
        int width;
        int height;
        int quality;
        int type;

        public ImageProperties(int width, int height, int quality, int type) {
            this.width = width;
            this.height = height;
            this.quality = quality;
            this.type = type;
        }
    }

}
