/*
 * Feeds the device's phone contacts into the native phone API and passes the results to an
 * optional listener. start checks the contacts permission, can register a content observer, and
 * triggers a native sync. Changes seen by the observer trigger another sync unless sync is
 * disabled or the listener declines. syncAll reads every contact phone row and hands each number
 * and name to phone_sync, between phone_sync_init and phone_sync_done. onContactsUpdated lets the
 * listener veto added or deleted numbers and then asks Galvolia to sync them.
 */
package com.galvolia.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class PhoneContactsManager {
    private static final String TAG = "PhoneContactsManager";

    protected static final int FLAG_1 = 0x1<<0;
    protected static final int FLAG_2 = 0x1<<1;
    protected static final int FLAG_4 = 0x1<<2;
    protected static final int FLAG_8 = 0x1<<3;

    protected static final int FLAG_16 = 0x1<<4;
    protected static final int FLAG_32 = 0x1<<5;
    protected static final int FLAG_64 = 0x1<<6;

    protected static final int FLAG_4096 = 0x1<<12;
    protected static final int FLAG_8192 = 0x1<<13;
    protected static final int FLAG_16384 = 0x1<<14;
    protected static final int FLAG_32768 = 0x1<<15;

    protected static final int FLAG_65536 = 0x1<<16;
    protected static final int FLAG_131072 = 0x1<<17;
    protected static final int FLAG_262144 = 0x1<<18;
    protected static final int FLAG_524288 = 0x1<<19;

    protected static final int FLAG_67108864 = 0x1<<26;
    protected static final int FLAG_268435456 = 0x1<<28;

    protected static final int SYNC_FLAG_1 = FLAG_1;
    protected static final int SYNC_FLAG_2 = FLAG_2;
    protected static final int SYNC_FLAG_4 = FLAG_4;
    protected static final int SYNC_FLAG_16 = FLAG_16;
    protected static final int SYNC_FLAG_32 = FLAG_32;

    /**
     * Bits 1 and 16 together give 17, which is the starting value of syncFlags.
     */
    protected static final int SYNC_FLAG_17 = SYNC_FLAG_1|SYNC_FLAG_16;

    /**
     * Bit 25, value 33554432. lookup(String) passes it as the flags, and because it is non-zero,
     * defaultFlags is not used there.
     */
    private static final int DEFAULT_FLAGS_MASK = 0x1<<25;

    GalvoliaPhoneContactsListener listener = null;
    private Context context = null;

    /**
     * Starts as the value phone_init returns and can be changed bit by bit with setDefaultFlag;
     * lookup falls back to it when given zero flags.
     */
    private long defaultFlags = 0;
    private long syncFlags = SYNC_FLAG_17;
    private boolean started = false;
    private boolean syncEnabled = true;
    /**
     * Set by setSyncConfig and passed to Galvolia.syncContacts together with syncBatchSize.
     */
    boolean syncInsert = true;
    int syncBatchSize = 0;
    /**
     * syncAll sets it to zero, and each onContactsUpdated call other than a rescan adds the number
     * of numbers it received.
     */
    int pendingCount = 0;
    private boolean overrideProfileName = false;
    /**
     * True until the first completed syncAll. On that run, contact names are applied to all
     * profiles once after the scan instead of row by row.
     */
    private boolean initialScan = true;

    public PhoneContactsManager() {
        defaultFlags = Galvolia.getNativeApi().phone_init();
    }

    private static GalvoliaPhoneContact toPhoneContact(JNIAPI.JniPhoneContact jnic) {
        if(null == jnic) return null;

        GalvoliaPhoneContact c = new GalvoliaPhoneContact();
        c.country = jnic.country;
        c.countryPhoneCode = jnic.code;
        c.countryIsoCode = jnic.isoCode;
        c.name = jnic.name;
        c.phoneNumber = jnic.phone;
        c.nationalNumber = jnic.national;
        c.formattedPhoneNumber = jnic.formatted;
        c.type = jnic.type;
        // Type -1 is neither valid nor possibly valid, type 0 is only possibly valid, and any
        // other type is both.
        c.valid = !(c.type == -1 || c.type == 0);
        c.possiblyValid = !(c.type == -1);

        c.profile = Galvolia.getProfileIfExists(c.phoneNumber);
        return c;
    }

    private void notifyChanged() {
        // A listener returning false suppresses the sync trigger. With no listener the trigger
        // fires unless setSyncConfig has sync disabled.
        if(!syncEnabled || null != listener && !listener.Galvolia_onPhoneContactsChanged()) return;
        Galvolia.getNativeApi().phone_sync_trigger();
    }


    /**
     * Handler() binds to the Looper of the thread that builds the manager, so change callbacks are
     * delivered on that thread. The observer only receives changes after start(true) registers it.
     */
    private ContentObserver contactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Both overloads hand off to onContactsChange, and the uri plays no part in the
            // decision.
            PhoneContactsManager.onContactsChange(PhoneContactsManager.this, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            PhoneContactsManager.onContactsChange(PhoneContactsManager.this, uri);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    };

    /**
     * Applies the same rule as notifyChanged: only a listener that returns false, or sync
     * disabled through setSyncConfig, stops the trigger.
     */
    public static void onContactsChange(PhoneContactsManager manager, Uri uri) {
        GalvoliaPhoneContactsListener listener = manager.listener;
        if(manager.syncEnabled && (null == listener || listener.Galvolia_onPhoneContactsChanged()))
            Galvolia.getNativeApi().phone_sync_trigger();
    }    

    public final void onContactsUpdated(String[] phoneNumbers, long flags) {
        // Flags of 2 request a full rescan through syncAll; phoneNumbers is not read in that case.
        if(flags == 2) {
            syncAll(null);
            return;
        }

        // Counted before the listener check, so numbers are counted even with no listener set.
        pendingCount+=phoneNumbers.length;

        if(null == listener) return;

        boolean proceed;
        // Any positive flags other than 2 go to the deleted callback; zero and negative values go
        // to the added callback.
        if(flags > 0)
            proceed = listener.Galvolia_onPhoneContactsDeleted(phoneNumbers);
        else
            proceed = listener.Galvolia_onPhoneContactsAdded(phoneNumbers);

        // The second argument is true only for additions. syncInsert and syncBatchSize come from
        // setSyncConfig, which can also disable the sync.
        if(proceed && syncEnabled) Galvolia.syncContacts(phoneNumbers, (0 == flags), syncInsert, syncBatchSize, false);
    }

    public boolean isOverrideProfileName() {
        return overrideProfileName;
    }

    /**
     * Returns false without reading anything until start has succeeded, while setSyncConfig has
     * sync disabled, and also when the contacts query throws or gives no cursor.
     */
    public synchronized boolean syncAll(Uri contactsUri) {
        if(!started || !syncEnabled) return false;

        // Cleared before the query, so a failed query still resets the count.
        pendingCount = 0;

        // The remove_duplicate_entries query parameter asks the contacts provider to drop
        // duplicate phone rows.
        Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon().appendQueryParameter("remove_duplicate_entries", "1").build();

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        String where = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " != 0";
        String[] args = null;
        Cursor ct = null;
        try {
            ct = this.context.getContentResolver().query(contentUri, projection, where, args, null);
        } catch (Exception e) {
            String esw = e.toString();
            return false;
        }
        if(null == ct) return false;

        int pidIndex = ct.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        int pnameIndex = ct.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int pnumIndex = ct.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        boolean valid = true;

        long ctime = Galvolia.getTimestamp();
        JNIAPI api = Galvolia.getNativeApi();

        int count = ct.getCount();
        long flags = syncFlags;
        // 0x20, the value of SYNC_FLAG_32, is added for this run only when a listener is set;
        // syncFlags itself stays unchanged.
        if(null != listener) flags|= 0x20L;

        // count is the raw row count, including rows that are skipped later.
        api.phone_sync_init(defaultFlags, flags, count);

        // the name is kept from the previous row when the name column is missing
        String name = null;
        while (ct.moveToNext()) {
            valid = true;

            long pid = 0;
            try {
                // A row whose contact id can't be read is skipped.
                pid = ct.getLong(pidIndex);
            } catch (Exception e) {
                continue;
            }

            if (pnameIndex >= 0)
                name = ct.getString(pnameIndex);

            String number = ct.getString(pnumIndex);

            // TextUtils.isEmpty also covers a null number.
            if (TextUtils.isEmpty(number))
                valid = false;

            // Numbers of five characters or fewer are skipped. For example, "12345" is dropped and
            // "123456" is synced.
            if (valid && (number.length() <= 5)) {
                valid = false;
            }

            if(!valid) continue;

            // The normalized number is used to override a profile name per row, but only after the
            // first scan.
            String normalized = api.phone_sync(number, name);

            if(null != normalized && !initialScan && isOverrideProfileName()) {
                Profile profile = Galvolia.getProfileIfExists(normalized);
                if(null != profile)
                    profile.overrideFromContactName(name);
            }
        }

        ct.close();

        api.phone_sync_done();
        ctime = Galvolia.getTimestamp();

        // On the first scan, names are applied to every user profile at once, after the native
        // sync is done.
        if(initialScan && isOverrideProfileName()) {
            syncProfiles();
        }

        initialScan = false;
        return true;
    }

    private void syncProfiles() {
        for(GalvoliaProfile p: Galvolia.getUserProfiles()) applyContactName(p);
    }

    public final void applyContactName(Profile profile) {
        if(null == profile) return;
        if(profile.isGroup()) return;
        // Only non-group profiles are changed. The address is looked up with DEFAULT_FLAGS_MASK,
        // and nothing changes when no contact matches.
        GalvoliaPhoneContact mc = lookup(profile.getAddress());

        if(null == mc) return;
        profile.overrideFromContactName(mc.name);
    }

    public GalvoliaPhoneContact getCountryCode(String phone) {
        return toPhoneContact(Galvolia.getNativeApi().phone_get_countrycode(phone));
    }

    public GalvoliaPhoneContact setCountryCode(String code) {
        return toPhoneContact(Galvolia.getNativeApi().phone_set_countrycode(code));
    }

    public GalvoliaPhoneContact lookup(String phone) {

        return lookup(phone, DEFAULT_FLAGS_MASK, null, false);
    }

    public final void setDefaultFlag(long flag, boolean on) {
        // Example: starting from defaultFlags 0x5, clearing 0x4 gives 0x1, and setting 0x2 gives
        // 0x7.
        defaultFlags = on?defaultFlags|flag:defaultFlags&~flag;
    }

    public final void setSyncFlag(long flag, boolean on) {
        syncFlags = on?syncFlags|flag:syncFlags&~flag;
    }

    public final GalvoliaPhoneContact lookup(String phone, long flags, String cc, boolean removeCountryPrefix) {

        // Zero falls back to defaultFlags. removeCountryPrefix then adds bit 28 to whichever set
        // is used.
        if(0 == flags) flags = defaultFlags;
        long jniFlags = flags;

        if(removeCountryPrefix) jniFlags |= FLAG_268435456;

        return toPhoneContact(Galvolia.getNativeApi().phone_lookup(phone, jniFlags, cc));
    }

    public final GalvoliaPhoneContact setLocalNumber(String phone, String cc) {
        // An empty or null number returns null without calling native code.
        if(TextUtils.isEmpty(phone)) return null;

        return toPhoneContact(Galvolia.getNativeApi().phone_set_localnumber(phone, cc));
    }


    public void setSyncConfig(boolean enable, boolean syncInsert, int batchSize) {
        syncEnabled = enable;
        this.syncInsert = syncInsert;
        this.syncBatchSize = batchSize;
    }

    public boolean start(boolean register) {

        // Repeat calls return true at once, whatever register is. The context is set before the
        // permission check, so a refused check leaves started false and a later call tries again.
        if(started) return true;

        context = Galvolia.getAppContext();

        if(!Galvolia.hasPermissions("android.permission.READ_CONTACTS")) return false;

        started = true;

        if(register) {
            try {
                ContentResolver cr = context.getContentResolver();
                // Passing true also watches URIs below the contacts URI.
                cr.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.contactObserver);
            } catch (Exception e) {
                Galvolia.log("Unable to set contact listener: " + e);
            }
        }

        // The initial sync is triggered even when registering the observer failed.
        Galvolia.getNativeApi().phone_sync_trigger();
        return true;
    }

    public void overrideProfileName(boolean enable) {
        overrideProfileName = enable;
    }

    public void setListener(GalvoliaPhoneContactsListener listener) {
        this.listener = listener;
    }

    public void reset() {
        // Resets only the native sync state; started, the flags and the listener keep their
        // values.
        Galvolia.getNativeApi().phone_sync_reset();
    }

    public boolean isStarted() {
        return started;
    }

}
