/*
 * Binds Java to the native library: the constructor triggers a single System.loadLibrary attempt
 * guarded by two static flags, and apart from isLibraryLoaded every public method is a native
 * entry point. The nested classes are field-only holders passed into or returned from those calls:
 * message parameters and bundles, group info and phone contacts. The load state is static while
 * the native methods belong to instances, so callers need an instance to call anything but must
 * check isLibraryLoaded to know whether calls can work; a native call without the loaded library
 * throws UnsatisfiedLinkError.
 */
package com.galvolia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Java declarations for the entry points of the native library "galvolia". Constructing the first
 * instance makes the only load attempt; later instances add no loading.
 */
public class JNIAPI {
	private static final String LOG_TAG = "GalvoliaJNIMain";

	public static final int TYPE_PROFILE = 10;
	public static final int TYPE_GROUP_EVENT = 11;
	public static final int TYPE_GROUP_ERROR = 12;
	public static final int TYPE_GROUP_PERMISSIONS = 13;
	public static final int TYPE_PHONE_CONTACTS = 14;
	public static final int TYPE_CONF_CALL = 15;
	public static final int TYPE_CONF_PARTICIPANT = 16;
	public static final int TYPE_CALL = 17;
	public static final int TYPE_1 = 1;

	public static final int LEVEL_10 = 10;
	public static final int LEVEL_11 = 11;
	public static final int LEVEL_12 = 12;
	public static final int LEVEL_13 = 13;

    /**
     * Cleared by the first loadLibraryOnce call whether or not loading works, so a failed load is
     * never retried in this process.
     */
    private static boolean firstLoadPending = true;
    /**
     * True only after System.loadLibrary returned without UnsatisfiedLinkError.
     */
    private static boolean libraryLoaded = false;

    public static boolean isLibraryLoaded() {
        return libraryLoaded;
    }


    /**
     * Its three arrays match the string, byte-array and long-array parameters of native_function;
     * the fields are package-private.
     */
    public static class JniNativeParams {
		String[] strings;
		byte[][] barrays;
		long[] longs;
	}

	/**
	 * Message header passed to forward_message and send_activity and carried in
	 * JniMessageBundle.params. With no methods, native code can work with it only through its
	 * fields, so field names and types must stay in step with the library.
	 */
	public static class JniMessageParams {
		public int channel = 0;
		public int type = 0;
		public int expiry = 0;
		public int status = 0;
		public int origin = 0;
		public long mid = 0;
		public long refid = 0;
		public long threadid = 0;
		public long syncid = 0;
		public long uid = 0;
		public long groupid = 0;
		public long flags = 0;
		public long agesent = 0;
		public long ageread = 0;
		public long agerecv = 0;
		public long userdata = 0;
		public long sensitivity = 0;
		public long statusFlags = 0;

		public long when = 0;
		public long date = 0;
		public String peer = null;
		public long rs = 0;

		public long uflags = 0;
		public long callDuration = 0;
	};

	/**
	 * Passed to group_set_members with the member ids; every field is a long except the int
	 * remove.
	 */
	public static class JniGroupInfo {
		public long gid = 0;
		public long reqid = 0;
		public long type = 0;
		public long expiry = 0;
		public long mexpiry = 0;
		public long flags = 0;
		public long mtype = 0;
		public long mflags = 0;
		public long aflags = 0;
		public long atype = 0;
		public long sflags = 0;
		public long sfudur = 0;
		public long pin = 0;
		public long generic = 0;

		public int remove = 0;
	};

	/**
	 * One message's text parts, payload bytes, attached file, thumbnail, media properties and
	 * location, sent through send_message and returned by get_message and bundle_test; like the
	 * other holders, its field names and types are part of the native interface.
	 */
	public static class JniMessageBundle {
		public JniMessageParams params = null;
		public String title = null;
		public String subtitle = null;
		public String message = null;
		public String footer = null;
		public byte[] data = null;
		public String fileurl = null;
		public String filepath = null;
		public String filename = null;
		public String mimetype = null;
		public String custom = null;

		public Bitmap image = null;
		public Bitmap tn = null;
		public GalvoliaMediaProperties mediaProperties = null;

		public byte[] tndata = null;
		public int tnside = 0;
		public double maxaspect = 0;

		public long filesize = 0;
		public long fileflags = 0;
		/**
		 * Protected rather than public, so only this package and subclasses can set it.
		 */
		protected long localflags = 0;
		public long passthrough_size = 0;
		public long url_transfer_size = 0;
		public long url_preview_expiry = 0;

		public int filetype = 0;
		public int filesubtype = 0;
		public int rating = 0;
		public int transfer_mode = 0;
		public int progress = 0;
		public int source = 0;

		/**
		 * -720 lies outside every latitude and longitude, unlike 0, which is a real position, so
		 * it can mark a bundle without a location.
		 */
		public double lat = -720;
		public double lon = -720;
	};

	/**
	 * Returned by phone_lookup, phone_get_countrycode, phone_set_countrycode and
	 * phone_set_localnumber.
	 */
	public static class JniPhoneContact {
		public int type = 0;
		public int code = 0;
		public String phone = null;
		public String national = null;
		public String formatted = null;
		public String name = null;
		public String country = null;
		public String isoCode = null;
	};

	/**
	 * Build.SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI; an empty or
	 * missing list gives null.
	 */
	private static String getPrimaryAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null || abis.length == 0) return null;
        return abis[0];
    }

    /**
     * Only UnsatisfiedLinkError is caught and turned into false; other throwables from
     * System.loadLibrary, such as SecurityException, reach the caller.
     */
    private static boolean loadNativeLibrary(String libName) {
        boolean native_enabled = true;
        try {
            System.loadLibrary(libName);
        }catch (UnsatisfiedLinkError ule) {
            native_enabled = false;
            ule.toString();
        }

        return native_enabled;
    }

    /**
     * Returns true only for the first call when the load succeeds; every later call returns false
     * even with the library loaded, so use isLibraryLoaded to ask whether it is available.
     */
    private static boolean loadLibraryOnce(String libName) {
        if(!firstLoadPending)
            return false;

        // Cleared before loading, so an exception escaping loadNativeLibrary still marks the
        // attempt as made.
        firstLoadPending = false;
        // Stores the outcome in libraryLoaded and tests it in one expression.
        if(!(libraryLoaded = loadNativeLibrary(libName)))
            return false;

        return true;
    }

	/**
	 * Every instance shares the static load state, so later constructions neither reload nor fail,
	 * whatever the first attempt did.
	 */
	public JNIAPI() {
        String abi = getPrimaryAbi();

        if(!loadLibraryOnce("galvolia"))
            return;
	}

	/**
	 * Native methods are linked by class, name and signature, so renaming, moving or changing any
	 * of them must be matched in the library.
	 */
	public native long crc(String peer);
	public native long phone_init();

    public native String file_basename(String file, int maxlen);
    public native String create_temp_file(String extension, String parent);
    public native int file_copy(String dst, String src);
    public native int file_write(String filepath, byte[]data);
    public native int file_delete(String path, String extension);
    public native int access_key(String address, String key, int set);
    public native void set_key(String address, long key);
    public native long get_key(String address, long key);
    public native byte[] read_key(String address);
    public native String phone_sync(String phone, String address);
    public native void log(String log);
    public native long timestamp();
    public native long get_lastseen(String peer);
    public native Bitmap get_thumbnail(long id, byte[] data, String imagepath);
    public native byte[] decode_message(byte[] data, int add_parse);
    public native int send_message(JniMessageBundle bundle);
    public native int forward_message(JniMessageParams params, long id, int flags);
    /**
     * setConfig passes keysPerMessage here as level and its four timeouts, in order, as reset,
     * resend, keysend and identity days; the result goes back unchanged.
     */
    public native int set_e2e_config(int level, long reset_days, long resend_days, long keysend_days, long identity_days);
    /**
     * setCiphers passes its primary mask as encryptionCiphers and its secondary as
     * exchangeCiphers.
     */
    public native int set_e2e_ciphers(long encryptionCiphers, long exchangeCiphers);
    /**
     * GalvoliaEndToEndEncryption passes level 0 to switch encryption off, and 1 or 0 as secure to
     * turn secure-only on or off.
     */
    public native int set_e2e(int level, int secure);
    /**
     * A null peer sets the private certificate and a named peer that peer's certificate, going by
     * the two callers, which take 0 as success.
     */
    public native int set_e2e_key(String peer, String pem);
    /**
     * As with set_e2e_key, a null peer comes from the one-argument setPassword and a name from the
     * two-argument one.
     */
    public native int set_e2e_pass(String peer, String pass);

    public native  int set_e2e_reset(String peer);
    /**
     * Its return goes back unchanged from setAuthenticationTaglen.
     */
    public native int set_e2e_taglen(int taglen);
    /**
     * me is 1 for the own fingerprint and 0 for the peer's, as GalvoliaEndToEndEncryption calls it.
     */
    public native String get_e2e_fingerprint(String peer, int me);

    /**
     * cn 1 gives the certificate's common name and 0 its organisation, going by the callers in
     * GalvoliaEndToEndEncryption.
     */
    public native String get_e2e_cert_info(String peer, int cn);
    /**
     * GalvoliaEndToEndEncryption treats 0 as success and any other value as failure, as it does for
     * set_e2e_reset, set_e2e_aad, set_e2e_key and set_e2e_pass.
     */
    public native int set_e2e_export(String path);
    /**
     * getFingerprintPart passes a fingerprint string here as peer, with its index as stringstep.
     */
    public native String get_e2e_fingerprint_part(String peer, int stringstep);
    /**
     * Null peer from the one-argument setAuthenticationData, a name from the two-argument one; 0
     * is read as success.
     */
    public native int set_e2e_aad(String peer, String aad);
    public native int is_e2e_active(String peer);
    /**
     * Returned unchanged by getStatus.
     */
    public native int get_e2e_status(String peer);
    public native int is_account_paid();
    public native int reset_database(int reinit);
    public native int is_new_install();

    public native int set_database(String filepath);
    public native long random();
    public native int subscribe_provisional(String[] addresses, long groupid, int flags, int refresh, long rs);

    public native  int get_rs_message_count(long rs, int flags);
    /**
     * GalvoliaDateTime treats 0 as failure. Otherwise it reads one byte per field: bits 16-23
     * second, 24-31 minute, 32-39 hour, 40-47 day, 48-55 month, 56-63 year minus 2000.
     */
    public native long decode_timestamp(long ts);
    /**
     * GalvoliaDateTime passes its stored timestamp and the caller's flags unchanged.
     */
    public native String decode_lastseen(long ts, int flags);
    public native int group_delete(long gid);
    public native long get_aid();
    public native long get_uid(String address);
    public native int group_get_permissions(long gid, long uid);
    public native int is_me(long uid);
    public native int get_sync_flags(String address);
    public native int start();
    public native int stop();
    public native int reconnect(int rand);
    public native int set_paths(String base, String small, long flags);
    public native int get_connectionstatus();
    public native void set_pushtoken(String token);
    public native void set_loginflags(int flags);
    public native int set_carrier(int mcc, int mnc, String name);

    /**
     * Takes one instance of each holder type plus GalvoliaMediaProperties, so each class's fields
     * form part of this call's contract; it is the only native method here that returns boolean.
     */
    public native boolean setup(Context androidContext, String api_key, String token, JniMessageParams params, JniMessageBundle bundle, GalvoliaMediaProperties mp, JniPhoneContact contact, int flags);

    public native int set_accesstoken(String token);
    public native int group_set(long gid, long flags, long expiry, long id, long oflags, String datajson);
    public native int group_set_members(JniGroupInfo ginfo, String[] mids);
    public native int group_get_members(long gid, long groupid, long offset, int count);

    public native int read_contact(String peer, long gid, int marker, long config2);
    public native int delete_contact(String peer, long gid, int flags);
    public native int foreground(int status);
    public native int send_readreceipt(int read, String peer, long id, long groupid);
    public native int resend(long mid);
    public native int read(long mid, int status);
    public native void set_call_interface(int type, long id);
    public native int call(String uid, int call_type);
    public native int call_ack(int callid);
    public native void call_info(long callid, int type, int orientation_type);
    public native long get_call_id();
    public native void set_security(int flags);
    public native void enable_autosync_contact(int flags);
    public native int get_message_count(long gid, String peer, long id, int flags);
    public native long get_message_status_ts(long mid, String peer, int status);
    public native JniMessageBundle get_message(long mid);

    public native int answer(long callid, int accept, int video);
    public native int hangup(long callid, int reason);
    public native int hold(int call_id);
    public native int mute(int type, int event, int value);

    public native int mute_status();
    public native String get_alert();
    public native String get_appname();
    public native int backup_database(String path, int rand);
    /**
     * Generic entry taking a type code plus string, byte-array and long arrays, the same kinds
     * JniNativeParams groups.
     */
    public native  int native_function(int type, String[] strings, byte[][] barrays, long[] larrays);
    public native void set_network(int type, int subtype, int metered, int background);
    public native int set_debug(int level, String webkey, long erase);
    public native long get_active_groupcall();
    public native void set_device(int type, int model, String os, String device, String tz, String density, int dim, String []imeiArray, String []imsiArray);
    public native void set_devicestate(int state);
    public native void set_callprocessing(int waiting, int reject);
    public native int update_thumbnail(long mid, Bitmap image, String path);
    public native int file_transfer_init(long mid, int init, long tmp, String path, String thumbnail);
    public native int file_transfer_progress(long mid, int init, int progress, String token);
    public native int file_transfer_count();
    public native int file_transfer_stop(long mid, int void_flags);
    public native int file_transfer_start(long mid, int transfermode, String url, String path);
    public native int set_uploadurl(String url, String file);
    public native int http_request(long id, String[] headers, byte[] data, int method, long timeout, long offset, long length, long total, long flags, long userdata, long range, long cache, long expiry, int retries, int progress);
    public native int http_cache_config(String path, long size);

    public native String get_mapimage_url(double lat, double lon, int width, String key);
    public native String get_profileimage_path(String path, long pid, int ptype, int up, int dnload);
    public native  int delete_profileimages(String path, long pid, int ptype);
    public native String get_path(int ptype, int tmp);
    public native String file_extension(String file);
    public native String get_address();
    public native String get_firstname(String id);

    public native  int is_joined(String peer, long groupid);
    public native String get_active_call();
    public native int is_typing(String member, long groupid);
    public native int is_call_inprogress(long groupid, long callid);
    public native Bitmap create_profileimages(String path, Bitmap bitmap, String font, long id, int ptype, int start, int width, int height, int quality);

    public native long is_our_mid(long mid);
    public native int phone_sync_init(long country, long reg, int reset);
    public native int phone_sync_reset();
    public native int phone_sync_done();
    public native int phone_sync_trigger();
    public native  int is_call_waiting();
    public native void set_onlinestatus_mode(int custom);
    public native void set_onlinestatus_target(long gid);
    public native void set_onlinestatus_privacy(int pflags);
    public native int webhook(long gid, int flags, String url, String params);
    public native int groupcall_call(long gid, long call_id, long loc, long rem, int type);
    public native int groupcall_sdp(long gid, long call_id, long src, int sdp_type, String sdp_string, String session_id, int resv);
    public native int groupcall_hangup(long gid, long loc);

    public native void groupcall_fyi(long gid, int type, String datajson);
    public native int groupcall_mute(long gid, long call_id, int mute, int mid, int vid);
    public native int groupcall_start(long gid);
    public native int groupcall_stop(long gid);
    public native int groupcall_create_participant(long gid, long isPstn);
    public native int groupcall_set_media(long gid, long call_id, long msid, int media);

    public native int get_date_format();
    public native int is_online(String address);
    public native int is_suspended();
    public native int unread(String member, long gid, long mid);
    public native int set_bufferlen(int len, int nb);
    public native int sync(long gid, int marker);
    public native int cancel(int type, long value);
    public native JniPhoneContact phone_get_countrycode(String number);
    public native JniPhoneContact phone_set_countrycode(String number);
    public native JniPhoneContact phone_set_localnumber(String number, String country);

    public native JniPhoneContact phone_lookup(String number, long flags, String hash);
    public native int phone_set_mcc(int mcc);
    public native int add_contacts(String[] array, int len, int mode, int custom, int flags, int nx);
    public native int  delete_message_ids(long[] id_array, int flags, int rs);
    public native int delete_messages(long rs, String peer, long beforeTs, long afterTs );
    public native int delete_policy(long ts, long ts2);
    public native int disable_contact_sync(long policy);
    public native int rtc_update(int event, String mid);

    public native int send_activity(JniMessageParams params, long gid, long custom, int media);

    public native long set_readsession(long fwd, int rs, long caps, String custom, long groupid, String url, int flags);
    public native int set_config(long groupid, long uid, String json);
    /**
     * bundle_test and bitmap_test each take and return the same type, a JniMessageBundle or a
     * Bitmap, with a flags int.
     */
    public native JniMessageBundle bundle_test(JniMessageBundle bundle, int flags);
    public native Bitmap bitmap_test(Bitmap bitmap, int flags);
    public native int send_pending_message(long mid, int flags);

}
