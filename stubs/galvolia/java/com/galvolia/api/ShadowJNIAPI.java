/*
 * All engine state sits in static fields, so every JNIAPI instance shares one store, and each
 * callback into Galvolia runs on the single engine thread in the order it was posted. A sent
 * bundle is copied into the messages map with outbox status and echoed through on_message. A plain
 * bundle then goes to deliver, which marks it SENT. A bundle with a file waits until
 * file_transfer_start or file_transfer_progress finishes the copy, and only then reaches deliver.
 * Bundles handed back to callers are copies of the stored ones, each with its own params.
 */
package com.galvolia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Stand-in for the Galvolia native engine (libgalvolia.so, behind JNIAPI's natives), a Robolectric
 * shadow registered in src/test/resources/robolectric.properties. A plain, single-device engine: it
 * keeps its "server" in memory on this machine and answers on its own thread through the same
 * static Galvolia.on_* callbacks the native library uses.
 * - Identity: the access token names the user (its address); the connection goes online on
 *   start() once a token is set and the network is not reported gone.
 * - Messages: stored by mid (get_message reads them back); each sent message is reported back as
 *   a realtime outgoing message and gets MSGSTATUS_SENT once online (outbox is flushed on
 *   connect). Rich messages (a file path) need an upload first.
 * - File transfer: done locally: an upload copies the file into the engine's storage folder and
 *   gives it a file:// URL; a download copies from a file:// URL. Progress comes back as on_message
 *   bundles. No outside host is contacted; http_request serves only this machine (loopback).
 * - Calls: one call at a time; call() reports CALLSTATUS_CALLING then CALLSTATUS_RINGING, hangup()
 *   CALLSTATUS_HANGUP; there is no remote party to answer, so an outgoing call still unanswered
 *   after RING_SECONDS ends with CALLSTATUS_UNREACHABLE. Status codes below are the engine's.
 * - Presence and messages addressed to oneself are delivered back (one's own devices).
 * - Profiles saved (native_function 10) are kept and reported back by read_contact; groups are
 *   created and joined with group events (type 11 records).
 */
@Implements(JNIAPI.class)
public class ShadowJNIAPI {

    // call status codes of this engine (1 with the RTC flag clear is an incoming call)
    public static final int CALLSTATUS_INCOMING = 1;
    public static final int CALLSTATUS_CALLING = 2;
    public static final int CALLSTATUS_RINGING = 3;
    public static final int CALLSTATUS_ANSWERED = 4;
    public static final int CALLSTATUS_HANGUP = 0x40;
    public static final int CALLSTATUS_BUSY = 0x41;
    public static final int CALLSTATUS_UNREACHABLE = 0x42;

    private static final int CALLFLAG_VIDEO = 0x2;
    private static final int RING_SECONDS = 20;
    private static final long FLAG_RICH = 0x100L;
    private static final long LOCALFLAG_PROGRESS = 0x80000L;

    private static final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "galvolia-engine");
        t.setDaemon(true);
        return t;
    });
    private static final SecureRandom rnd = new SecureRandom();

    private static Context context = null;
    private static String basePath = null;
    private static String tempPath = null;
    private static String token = null;
    private static boolean started = false;
    private static int connectionStatus = 0;
    private static int network = -1;

    private static final Map<Long, JNIAPI.JniMessageBundle> messages = new LinkedHashMap<>();
    private static final Map<String, Long> uids = new HashMap<>();
    private static final Map<String, byte[]> keys = new HashMap<>();
    private static final Map<String, String[]> profiles = new LinkedHashMap<>();
    private static final Map<String, long[]> profileLongs = new HashMap<>();
    private static final Map<Long, String[]> transfers = new HashMap<>();
    private static final Map<Long, String> groups = new HashMap<>();
    private static final Map<Long, List<String>> groupMembers = new HashMap<>();

    private static long callId = 0;
    private static String callPeer = null;
    private static int callFlags = 0;
    private static boolean callAnswered = false;
    private static int muteStatus = 0;

    private static void post(Runnable r) {
        engine.execute(r);
    }

    private static String self() {
        return token;
    }

    private static boolean online() {
        return 1 == connectionStatus;
    }

    @Implementation
    protected static boolean loadNativeLibrary(String libName) {
        return true;
    }

    // ---- set-up, paths, device

    @Implementation
    protected boolean setup(Context androidContext, String path, String callbackClass, JNIAPI.JniMessageParams params,
                            JNIAPI.JniMessageBundle bundle, GalvoliaMediaProperties mp, JNIAPI.JniPhoneContact contact, int flags) {
        context = androidContext.getApplicationContext();
        if (null == basePath) basePath = path;
        return true;
    }

    @Implementation
    protected int set_paths(String base, String small, long flags) {
        basePath = base;
        tempPath = small;
        return 0;
    }

    @Implementation
    protected String get_path(int ptype, int tmp) {
        String sub = 1 == ptype ? "Images/" : 2 == ptype ? "Video/" : 3 == ptype ? "Audio/" : "Files/";
        String p = (0 != tmp && null != tempPath ? tempPath : basePath) + sub;
        new File(p).mkdirs();
        return p;
    }

    @Implementation
    protected int set_database(String filepath) {
        new File(filepath).getParentFile().mkdirs();
        return 0;
    }

    @Implementation
    protected int reset_database(int reinit) {
        synchronized (messages) {
            messages.clear();
        }
        return 0;
    }

    @Implementation
    protected int backup_database(String path, int rand) {
        return -1;
    }

    @Implementation
    protected void set_device(int type, int model, String os, String device, String tz, String density, int dim,
                              String[] a, String[] b) {
    }

    @Implementation
    protected int set_carrier(int mcc, int mnc, String name) {
        return 0;
    }

    @Implementation
    protected int set_debug(int level, String webkey, long erase) {
        return 0;
    }

    @Implementation
    protected void log(String log) {
    }

    @Implementation
    protected int http_cache_config(String path, long size) {
        return 0;
    }

    @Implementation
    protected int get_date_format() {
        return 0;
    }

    @Implementation
    protected long timestamp() {
        return System.currentTimeMillis();
    }

    @Implementation
    protected long random() {
        // message ids must fit 32 bits (Galvolia.sendMessage)
        return 1 + (rnd.nextLong() & 0x7fffffffL);
    }

    @Implementation
    protected long crc(String s) {
        CRC32 c = new CRC32();
        if (null != s) c.update(s.getBytes(StandardCharsets.UTF_8));
        return c.getValue();
    }

    @Implementation
    protected String get_appname() {
        return null == context ? null : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    @Implementation
    protected String get_alert() {
        return null;
    }

    @Implementation
    protected int is_account_paid() {
        return 0;
    }

    @Implementation
    protected int is_suspended() {
        return 0;
    }

    @Implementation
    protected int is_new_install() {
        return keys.containsKey("initts") ? 0 : 1;
    }

    // ---- connection

    @Implementation
    protected int set_accesstoken(String t) {
        token = t;
        return 0;
    }

    @Implementation
    protected void set_pushtoken(String t) {
    }

    @Implementation
    protected void set_loginflags(int flags) {
    }

    @Implementation
    protected int foreground(int status) {
        return 0;
    }

    @Implementation
    protected int start() {
        started = true;
        post(ShadowJNIAPI::connect);
        return 0;
    }

    @Implementation
    protected int stop() {
        started = false;
        connectionStatus = Galvolia.STATUS_STOPPED;
        return 0;
    }

    @Implementation
    protected int reconnect(int rand) {
        if (started) post(ShadowJNIAPI::connect);
        return 0;
    }

    @Implementation
    protected int get_connectionstatus() {
        return connectionStatus;
    }

    @Implementation
    protected void set_network(int type, int subtype, int metered, int background) {
        network = type;
        if (255 == type) {
            if (online()) report(Galvolia.STATUS_NONETWORK);
        } else if (started && !online()) {
            post(ShadowJNIAPI::connect);
        }
    }

    private static void report(int status) {
        connectionStatus = status;
        Galvolia.on_status(status, 0, 0, null);
    }

    private static void connect() {
        if (!started || online()) return;
        if (255 == network) {
            report(Galvolia.STATUS_NONETWORK);
            return;
        }
        if (null == token) {
            report(Galvolia.STATUS_AUTHFAIL);
            return;
        }
        report(Galvolia.STATUS_CONNECTING);
        report(Galvolia.STATUS_ONLINE);
        // outbox
        List<JNIAPI.JniMessageBundle> outbox = new ArrayList<>();
        synchronized (messages) {
            for (JNIAPI.JniMessageBundle b : messages.values())
                if (0 == b.params.status && 0 == (b.params.flags & FLAG_RICH)) outbox.add(b);
        }
        for (JNIAPI.JniMessageBundle b : outbox) deliver(b);
    }

    @Implementation
    protected String get_address() {
        return self();
    }

    @Implementation
    protected long get_uid(String address) {
        String a = null == address ? self() : address;
        if (null == a) return 0;
        synchronized (uids) {
            Long u = uids.get(a);
            if (null == u) {
                u = (long) (uids.size() + 1);
                uids.put(a, u);
            }
            return u;
        }
    }

    @Implementation
    protected long get_aid() {
        return 1;
    }

    // ---- messages

    private static JNIAPI.JniMessageBundle copy(JNIAPI.JniMessageBundle b) {
        JNIAPI.JniMessageBundle c = new JNIAPI.JniMessageBundle();
        JNIAPI.JniMessageParams p = new JNIAPI.JniMessageParams(), s = b.params;
        p.channel = s.channel; p.type = s.type; p.expiry = s.expiry; p.status = s.status; p.origin = s.origin;
        p.mid = s.mid; p.refid = s.refid; p.threadid = s.threadid; p.uid = s.uid; p.groupid = s.groupid;
        p.flags = s.flags; p.when = s.when; p.date = s.date; p.peer = s.peer; p.statusFlags = s.statusFlags;
        p.userdata = s.userdata;
        c.params = p;
        c.title = b.title; c.subtitle = b.subtitle; c.message = b.message; c.footer = b.footer; c.data = b.data;
        c.fileurl = b.fileurl; c.filepath = b.filepath; c.filename = b.filename; c.mimetype = b.mimetype;
        c.custom = b.custom; c.tndata = b.tndata; c.filesize = b.filesize; c.fileflags = b.fileflags;
        c.filetype = b.filetype; c.filesubtype = b.filesubtype; c.transfer_mode = b.transfer_mode;
        c.progress = b.progress; c.lat = b.lat; c.lon = b.lon;
        return c;
    }

    private static JNIAPI.JniMessageBundle stored(long mid) {
        synchronized (messages) {
            return messages.get(mid);
        }
    }

    @Implementation
    protected int send_message(JNIAPI.JniMessageBundle bundle) {
        JNIAPI.JniMessageParams p = bundle.params;
        if (null == p || 0 == p.mid) return -1;
        if (0 != (p.flags & 0x8L)) {
            // presence message: not stored
            return 0;
        }
        JNIAPI.JniMessageBundle b = copy(bundle);
        // a plain message travels as its UTF-8 bytes
        if (null == b.data && null != b.message && null == b.filepath && null == bundle.image)
            b.data = b.message.getBytes(StandardCharsets.UTF_8);
        b.params.status = Galvolia.MSGSTATUS_OUTBOX;
        b.params.origin = Galvolia.ORIGIN_REALTIME;
        b.params.when = System.currentTimeMillis();
        if (null == b.filepath && null != bundle.image) {
            b.filepath = get_path_static("Images/") + p.mid + ".jpg";
            BitmapHelper.saveBitmap(bundle.image, b.filepath, 80);
        }
        if (null != b.filepath && new File(b.filepath).isFile() && null == b.fileurl) {
            File f = new File(b.filepath);
            b.params.flags |= FLAG_RICH;
            b.filename = f.getName();
            b.filesize = f.length();
            String ext = MimeTypeMap.getFileExtensionFromUrl(f.getName());
            b.mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (0 == b.filetype) b.filetype = BitmapHelper.isImageFile(b.filepath) ? 1 : BitmapHelper.isVideoFile(b.filepath) ? 2 : 10;
            b.transfer_mode = 1; // upload needed
        }
        synchronized (messages) {
            messages.put(b.params.mid, b);
        }
        post(() -> {
            Galvolia.on_message(copy(b));
            if (0 == (b.params.flags & FLAG_RICH)) deliver(b);
        });
        return 0;
    }

    private static String get_path_static(String sub) {
        String p = basePath + sub;
        new File(p).mkdirs();
        return p;
    }

    /** Sends a stored outgoing message once online: status SENT, and a copy to oneself if addressed so. */
    private static void deliver(JNIAPI.JniMessageBundle b) {
        if (!online() || 0 != b.params.status) return;
        b.params.status = Galvolia.MSGSTATUS_SENT;
        JNIAPI.JniMessageParams p = copy(b).params;
        Galvolia.on_messagestatus(p, p.status);
        if (null != b.params.peer && b.params.peer.equals(self())) {
            JNIAPI.JniMessageBundle in = copy(b);
            in.params.mid = 1 + (rnd.nextLong() & 0x7fffffffL);
            in.params.status = Galvolia.MSGSTATUS_RECEIVEDNEW;
            synchronized (messages) {
                messages.put(in.params.mid, in);
            }
            Galvolia.on_message(copy(in));
        }
    }

    @Implementation
    protected JNIAPI.JniMessageBundle get_message(long mid) {
        JNIAPI.JniMessageBundle b = stored(mid);
        return null == b ? null : copy(b);
    }

    @Implementation
    protected long is_our_mid(long mid) {
        return 0;
    }

    @Implementation
    protected int resend(long mid) {
        JNIAPI.JniMessageBundle b = stored(mid);
        if (null == b) return -1;
        b.params.status = Galvolia.MSGSTATUS_OUTBOX;
        post(() -> deliver(b));
        return 0;
    }

    @Implementation
    protected int forward_message(JNIAPI.JniMessageParams params, long id, int flags) {
        JNIAPI.JniMessageBundle src = stored(id);
        if (null == src) return -1;
        JNIAPI.JniMessageBundle b = copy(src);
        b.params = params;
        return send_message(b);
    }

    @Implementation
    protected int delete_message_ids(long[] ids, int flags, int rs) {
        int n = 0;
        synchronized (messages) {
            if (null != ids) for (long id : ids) if (null != messages.remove(id)) n++;
        }
        return n;
    }

    @Implementation
    protected int delete_messages(long rs, String peer, long groupid, long ts) {
        int n = 0;
        synchronized (messages) {
            for (Long id : new ArrayList<>(messages.keySet())) {
                JNIAPI.JniMessageParams p = messages.get(id).params;
                boolean match = groupid > 0 ? p.groupid == groupid : (null == peer || peer.equals(p.peer));
                if (match && (0 == ts || p.when <= ts)) {
                    messages.remove(id);
                    n++;
                }
            }
        }
        return n;
    }

    @Implementation
    protected int get_message_count(long gid, String peer, long id, int flags) {
        int n = 0;
        synchronized (messages) {
            for (JNIAPI.JniMessageBundle b : messages.values())
                if (gid > 0 ? b.params.groupid == gid : (null == peer || peer.equals(b.params.peer))) n++;
        }
        return n;
    }

    @Implementation
    protected long get_message_status_ts(long mid, String peer, int status) {
        JNIAPI.JniMessageBundle b = stored(mid);
        return null == b ? 0 : b.params.when;
    }

    @Implementation
    protected int read(long rs, int count) {
        return 0;
    }

    @Implementation
    protected int sync(long rs, int count) {
        return 0;
    }

    @Implementation
    protected long set_readsession(long rs, int flags, long threadid, String peer, long groupid, String query, int hash) {
        return 0 != rs ? rs : 1 + (rnd.nextLong() & 0x7fffffffL);
    }

    @Implementation
    protected int get_rs_message_count(long rs, int flags) {
        return 0;
    }

    @Implementation
    protected int send_readreceipt(int read, String peer, long id, long groupid) {
        return 0;
    }

    @Implementation
    protected int unread(String member, long gid, long mid) {
        return 0;
    }

    @Implementation
    protected int webhook(long gid, int flags, String url, String params) {
        return -1;
    }

    @Implementation
    protected int delete_policy(long ts, long ts2) {
        return 0;
    }

    @Implementation
    protected int update_thumbnail(long mid, Bitmap image, String path) {
        JNIAPI.JniMessageBundle b = stored(mid);
        if (null == b) return -1;
        b.tndata = BitmapHelper.compressBitmap(image, true, 80);
        return 0;
    }

    @Implementation
    protected Bitmap get_thumbnail(long id, byte[] data, String imagepath) {
        return null == data ? null : BitmapHelper.decodeBitmap(data);
    }

    // ---- presence

    @Implementation
    protected int send_activity(JNIAPI.JniMessageParams params, long presence, long value, int interval) {
        if (!online()) return -1;
        if (null != params.peer && params.peer.equals(self())) {
            final String peer = params.peer;
            final long mid = params.mid;
            post(() -> Galvolia.on_activity(0, mid, peer, presence, value));
        }
        return 0;
    }

    @Implementation
    protected int subscribe_provisional(String[] addresses, long groupid, int flags, int refresh, long rs) {
        return 0;
    }

    @Implementation
    protected int is_online(String address) {
        return online() && null != address && address.equals(self()) ? 1 : 0;
    }

    @Implementation
    protected int is_typing(String member, long groupid) {
        return 0;
    }

    @Implementation
    protected int is_joined(String peer, long groupid) {
        return 0;
    }

    @Implementation
    protected long get_lastseen(String peer) {
        return -1;
    }

    @Implementation
    protected void set_onlinestatus_mode(int custom) {
    }

    @Implementation
    protected void set_onlinestatus_target(long gid) {
    }

    @Implementation
    protected void set_onlinestatus_privacy(int pflags) {
    }

    // ---- profiles, contacts

    @Implementation
    protected int native_function(int type, String[] strings, byte[][] barrays, long[] larrays) {
        if (10 == type && null != strings && null != larrays) {
            // profile save: name, address, status, info, imageUrl; custom bytes; groupid first long
            String key = larrays[0] > 0 ? "g" + larrays[0] : strings[1];
            if (null == key) key = self();
            if (null == key) return -1;
            String custom = null != barrays && null != barrays[0] ? new String(barrays[0], StandardCharsets.UTF_8) : null;
            synchronized (profiles) {
                profiles.put(key, new String[]{strings[1], strings[4], strings[0], strings[2], strings[3], custom, null});
                profileLongs.put(key, new long[]{larrays[0], larrays[2], larrays[3], larrays[1], larrays[8]});
            }
            return 0;
        }
        return 0;
    }

    @Implementation
    protected int read_contact(String peer, long gid, int marker, long flags) {
        List<String> keysToSend = new ArrayList<>();
        synchronized (profiles) {
            keysToSend.addAll(profiles.keySet());
        }
        post(() -> {
            for (String k : keysToSend) {
                String[] s;
                long[] l;
                synchronized (profiles) {
                    s = profiles.get(k);
                    l = profileLongs.get(k);
                }
                byte[][] b = new byte[7][];
                for (int i = 0; i < 7; i++) b[i] = null == s[i] ? null : s[i].getBytes(StandardCharsets.UTF_8);
                long selfFlag = null != s[0] && s[0].equals(self()) ? 0x10L : 0;
                long[] longs = {l[0], get_uid(s[0]), (l[1] & ~0x10L) | selfFlag, l[2], l[3], l[4]};
                Galvolia.on_native_callback(JNIAPI.TYPE_PROFILE, null, b, longs);
            }
        });
        return 0;
    }

    @Implementation
    protected int delete_contact(String peer, long gid, int flags) {
        synchronized (profiles) {
            profiles.remove(gid > 0 ? "g" + gid : peer);
        }
        return 0;
    }

    @Implementation
    protected int get_sync_flags(String address) {
        return 0;
    }

    @Implementation
    protected String get_firstname(String id) {
        synchronized (profiles) {
            String[] s = profiles.get(id);
            if (null == s || null == s[2]) return null;
            return s[2].split(" ")[0];
        }
    }

    @Implementation
    protected String get_profileimage_path(String path, long pid, int ptype, int up, int dnload) {
        return get_path_static("Profiles/") + (0 != ptype ? "g" : "u") + pid + ".jpg";
    }

    @Implementation
    protected int delete_profileimages(String path, long pid, int ptype) {
        return new File(get_profileimage_path(path, pid, ptype, 0, 0)).delete() ? 0 : -1;
    }

    @Implementation
    protected Bitmap create_profileimages(String path, Bitmap bitmap, String font, long id, int ptype, int start,
                                          int width, int height, int quality) {
        if (null == bitmap) return null;
        Bitmap b = width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
        BitmapHelper.saveBitmap(b, get_profileimage_path(path, id, ptype, 0, 0), quality > 0 ? quality : 80);
        return b;
    }

    @Implementation
    protected int add_contacts(String[] array, int len, int mode, int custom, int flags, int nx) {
        return 0;
    }

    @Implementation
    protected void enable_autosync_contact(int flags) {
    }

    @Implementation
    protected int disable_contact_sync(long policy) {
        return 0;
    }

    @Implementation
    protected int set_config(long groupid, long uid, String json) {
        return 0;
    }

    // ---- phone numbers (no numbering plan in the stand-in: digits only)

    @Implementation
    protected long phone_init() {
        return 0;
    }

    private static JNIAPI.JniPhoneContact phone(String number) {
        if (null == number) return null;
        String digits = number.replaceAll("[^0-9+]", "");
        JNIAPI.JniPhoneContact c = new JNIAPI.JniPhoneContact();
        c.phone = digits;
        c.national = digits.startsWith("+") ? digits.substring(1) : digits;
        c.formatted = digits;
        c.type = digits.length() >= 6 ? 0 : -1;
        return c;
    }

    @Implementation
    protected JNIAPI.JniPhoneContact phone_get_countrycode(String number) {
        return phone(number);
    }

    @Implementation
    protected JNIAPI.JniPhoneContact phone_set_countrycode(String number) {
        return phone(number);
    }

    @Implementation
    protected JNIAPI.JniPhoneContact phone_set_localnumber(String number, String country) {
        return phone(number);
    }

    @Implementation
    protected JNIAPI.JniPhoneContact phone_lookup(String number, long flags, String hash) {
        return phone(number);
    }

    @Implementation
    protected String phone_sync(String phone, String address) {
        return null;
    }

    @Implementation
    protected int phone_sync_init(long country, long reg, int reset) {
        return 0;
    }

    @Implementation
    protected int phone_sync_reset() {
        return 0;
    }

    @Implementation
    protected int phone_sync_done() {
        return 0;
    }

    @Implementation
    protected int phone_sync_trigger() {
        return 0;
    }

    // ---- groups

    private static void groupEvent(String name, String member, long gid, int gflags, long flags, long reqId) {
        byte[][] b = {null == name ? null : name.getBytes(StandardCharsets.UTF_8), null,
                null == member ? null : member.getBytes(StandardCharsets.UTF_8)};
        Galvolia.on_native_callback(JNIAPI.TYPE_GROUP_EVENT, null, b, new long[]{gid, gflags, flags, reqId, 0});
    }

    @Implementation
    protected int group_set(long reqid, long gid, long flags, long callSettings, long duration, String name) {
        if (!online()) return -1;
        if (0 == gid) {
            long id = 1 + (rnd.nextLong() & 0x7fffffffL);
            synchronized (groups) {
                groups.put(id, name);
                List<String> m = new ArrayList<>();
                m.add(self());
                groupMembers.put(id, m);
            }
            // created and joined: the owner (type 1) as member record, then the summary
            post(() -> {
                groupEvent(name, self(), id, 1, 0x01 | 0x02, reqid);
                groupEvent(name, null, id, 0, 0x01 | 0x02, reqid);
            });
            return 0;
        }
        synchronized (groups) {
            if (!groups.containsKey(gid)) return -1;
            groups.put(gid, name);
        }
        return 0;
    }

    @Implementation
    protected int group_set_members(JNIAPI.JniGroupInfo gi, String[] members) {
        final String name;
        synchronized (groups) {
            if (!groups.containsKey(gi.gid) || null == members) return -1;
            name = groups.get(gi.gid);
            List<String> m = groupMembers.get(gi.gid);
            for (String a : members) {
                if (0 != gi.remove) m.remove(a);
                else if (!m.contains(a)) m.add(a);
            }
        }
        long flags = 0 != gi.remove ? 0x10 : 0x40; // members removed / partial members added
        post(() -> {
            for (String a : members) groupEvent(name, a, gi.gid, 0, flags, gi.reqid);
            groupEvent(name, null, gi.gid, 0, flags, gi.reqid);
        });
        return 0;
    }

    @Implementation
    protected int group_get_members(long reqid, long gid, long offset, int count) {
        final String name;
        final List<String> m;
        synchronized (groups) {
            if (!groups.containsKey(gid)) return -1;
            name = groups.get(gid);
            m = new ArrayList<>(groupMembers.get(gid));
        }
        post(() -> {
            for (String a : m) groupEvent(name, a, gid, a.equals(m.get(0)) ? 1 : 0, 0x08, reqid);
            groupEvent(name, null, gid, 0, 0x08, reqid);
        });
        return 0;
    }

    @Implementation
    protected int group_delete(long gid) {
        synchronized (groups) {
            groupMembers.remove(gid);
            return null == groups.remove(gid) ? -1 : 0;
        }
    }

    @Implementation
    protected int group_get_permissions(long gid, long uid) {
        return 0;
    }

    // ---- calls

    private static void callStatus(long id, int status, String peer, long flags) {
        Galvolia.on_call(id, 0, status, peer, flags, 0, 0);
    }

    @Implementation
    protected int call(String peer, int type) {
        if (!online() || null == peer || peer.isEmpty() || peer.equals(self())) return -1;
        if (0 != callId) return -2; // one call at a time
        callId = 1 + (rnd.nextLong() & 0x7fffffffL);
        callPeer = peer;
        callFlags = 0x40000000 | (0 != type ? CALLFLAG_VIDEO : 0) | 0x1;
        callAnswered = false;
        final long id = callId;
        final long f = callFlags;
        post(() -> {
            callStatus(id, CALLSTATUS_CALLING, peer, f);
            callStatus(id, CALLSTATUS_RINGING, peer, f);
        });
        // Nobody answers after the ring time: the call ends as unreachable.
        engine.schedule(() -> {
            if (!callAnswered) endCall(id, CALLSTATUS_UNREACHABLE);
        }, RING_SECONDS, TimeUnit.SECONDS);
        return 0;
    }

    @Implementation
    protected int answer(long callid, int accept, int video) {
        if (0 == callId || (0 != callid && callid != callId)) return -1;
        final long id = callId;
        final String peer = callPeer;
        final long f = callFlags;
        callAnswered = true;
        post(() -> callStatus(id, CALLSTATUS_ANSWERED, peer, f));
        return 0;
    }

    @Implementation
    protected int hangup(long callid, int reason) {
        return endCall(callid, CALLSTATUS_HANGUP) ? 0 : -1;
    }

    /**
     * Ends the call callid (0: the current one) with that status; the ring timer (engine thread) and
     * hangup (caller's thread) both come here, so the check and the end are one step.
     */
    private static synchronized boolean endCall(long callid, int status) {
        if (0 == callId || (0 != callid && callid != callId)) return false;
        final long id = callId;
        final String peer = callPeer;
        final long f = callFlags;
        callId = 0;
        callPeer = null;
        post(() -> callStatus(id, status, peer, f));
        return true;
    }

    @Implementation
    protected int hold(int call_id) {
        return 0 == callId ? -1 : 0;
    }

    @Implementation
    protected int mute(int type, int event, int value) {
        if (0 != value) muteStatus |= type;
        else muteStatus &= ~type;
        return 0;
    }

    @Implementation
    protected int mute_status() {
        return muteStatus;
    }

    @Implementation
    protected long get_call_id() {
        return callId;
    }

    @Implementation
    protected String get_active_call() {
        return callPeer;
    }

    @Implementation
    protected int call_ack(int ack) {
        return 0;
    }

    @Implementation
    protected void call_info(long callid, int type, int value) {
    }

    @Implementation
    protected int is_call_inprogress(long groupid, long callid) {
        return 0 != callId && (0 == callid || callid == callId) ? 1 : 0;
    }

    @Implementation
    protected int is_call_waiting() {
        return 0;
    }

    @Implementation
    protected void set_call_interface(int type, long id) {
    }

    @Implementation
    protected void set_callprocessing(int waiting, int reject) {
    }

    @Implementation
    protected int cancel(int type, long value) {
        return 0;
    }

    @Implementation
    protected int rtc_update(int event, String mid) {
        return 0;
    }

    @Implementation
    protected long get_active_groupcall() {
        return 0;
    }

    @Implementation
    protected int groupcall_call(long gid, long call_id, long loc, long rem, int type) {
        return -1;
    }

    @Implementation
    protected int groupcall_sdp(long gid, long call_id, long src, int sdp_type, String sdp, String session, int resv) {
        return -1;
    }

    @Implementation
    protected int groupcall_hangup(long gid, long loc) {
        return -1;
    }

    @Implementation
    protected void groupcall_fyi(long gid, int type, String datajson) {
    }

    @Implementation
    protected int groupcall_mute(long gid, long call_id, int mute, int mid, int vid) {
        return -1;
    }

    @Implementation
    protected int groupcall_start(long gid) {
        return -1;
    }

    @Implementation
    protected int groupcall_stop(long gid) {
        return -1;
    }

    @Implementation
    protected int groupcall_create_participant(long gid, long isPstn) {
        return -1;
    }

    @Implementation
    protected int groupcall_set_media(long gid, long call_id, long msid, int media) {
        return -1;
    }

    // ---- files and transfers

    private static boolean copyFile(String src, String dst) {
        File d = new File(dst);
        if (null != d.getParentFile()) d.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(d)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected int file_copy(String src, String dst) {
        return copyFile(src, dst) ? 0 : -1;
    }

    @Implementation
    protected int file_write(String filepath, byte[] data) {
        try (OutputStream out = new FileOutputStream(filepath)) {
            out.write(data);
            return data.length;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected String file_basename(String file, int withoutExtension) {
        if (null == file) return null;
        String name = new File(file).getName();
        int dot = name.lastIndexOf('.');
        return 0 != withoutExtension && dot > 0 ? name.substring(0, dot) : name;
    }

    @Implementation
    protected String file_extension(String file) {
        if (null == file) return null;
        String name = new File(file).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    @Implementation
    protected String create_temp_file(String prefix, String extension) {
        String dir = null != tempPath ? tempPath : basePath + "Temp/";
        new File(dir).mkdirs();
        return dir + prefix + (rnd.nextLong() & 0x7fffffffL) + "." + extension;
    }

    @Implementation
    protected int file_transfer_init(long mid, int source, long tmp, String path, String url) {
        synchronized (transfers) {
            transfers.put(mid, new String[]{path, url});
        }
        return null == url || url.isEmpty() ? 1 : 2;
    }

    @Implementation
    protected int file_transfer_count() {
        synchronized (transfers) {
            return transfers.size();
        }
    }

    /** Uploads copy into the engine's storage ("server"); downloads copy from a file:// URL. */
    private static String transfer(String path, String url) {
        if (null == url || url.isEmpty()) {
            File f = new File(path);
            if (!f.isFile()) return null;
            String dst = get_path_static("Storage/") + (rnd.nextLong() & 0x7fffffffL) + "_" + f.getName();
            return copyFile(path, dst) ? "file://" + dst : null;
        }
        if (!url.startsWith("file://")) return null;
        return copyFile(url.substring(7), path) ? url : null;
    }

    private static void progress(long mid, int source, int progress, int mode, String url) {
        JNIAPI.JniMessageBundle p;
        JNIAPI.JniMessageBundle stored = 0 == source ? stored(mid) : null;
        if (null != stored) {
            p = copy(stored);
            p.localflags = LOCALFLAG_PROGRESS;
        } else {
            p = new JNIAPI.JniMessageBundle();
            p.params = new JNIAPI.JniMessageParams();
            p.params.mid = mid;
        }
        p.source = source;
        p.progress = progress;
        p.transfer_mode = mode;
        p.fileurl = url;
        Galvolia.on_message(p);
    }

    private static void finishMessageTransfer(JNIAPI.JniMessageBundle b, String url) {
        if (1 == b.transfer_mode) b.fileurl = url;
        b.transfer_mode = 0;
        b.progress = 100;
        progress(b.params.mid, 0, 100, 0, url);
        Galvolia.on_message(copy(b));
        deliver(b);
    }

    @Implementation
    protected int file_transfer_start(long mid, int source, String token, String options) {
        if (0 == source) {
            JNIAPI.JniMessageBundle b = stored(mid);
            if (null == b || 0 == b.transfer_mode) return -1;
            post(() -> {
                progress(mid, 0, 0, 3, null);
                String url = transfer(b.filepath, 1 == b.transfer_mode ? null : b.fileurl);
                if (null == url) {
                    b.params.flags |= 0x800000000000000L; // transfer failed
                    progress(mid, 0, -1, 0, null);
                    return;
                }
                finishMessageTransfer(b, url);
            });
            return 0;
        }
        final String[] t;
        synchronized (transfers) {
            t = transfers.get(mid);
        }
        if (null == t) return -1;
        post(() -> {
            String url = transfer(t[0], t[1]);
            synchronized (transfers) {
                transfers.remove(mid);
            }
            progress(mid, source, null == url ? -1 : 100, 0, url);
        });
        return 0;
    }

    @Implementation
    protected int file_transfer_progress(long mid, int source, int progress, String url) {
        // a FileTransferHandler reports its own transfer
        post(() -> {
            JNIAPI.JniMessageBundle b = 0 == source ? stored(mid) : null;
            if (null != b && 100 == progress) {
                finishMessageTransfer(b, url);
                return;
            }
            progress(mid, source, progress, progress < 0 || progress >= 100 ? 0 : 3, url);
        });
        return 0;
    }

    @Implementation
    protected int file_transfer_stop(long mid, int source) {
        synchronized (transfers) {
            transfers.remove(mid);
        }
        return 0;
    }

    @Implementation
    protected int set_uploadurl(String url, String auth) {
        // uploads stay on this machine (see transfer)
        return 0;
    }

    @Implementation
    protected String get_mapimage_url(double lat, double lon, int width, String key) {
        return null;
    }

    /**
     * The engine's HTTP client: only this machine's addresses (loopback) are served; any other
     * host fails with an error, so nothing leaves the machine.
     */
    @Implementation
    protected int http_request(long id, String[] p, byte[] post, int bufferSize, long flags, long connectionTimeout,
                               long headerTimeout, long bodyTimeout, long downloadOffset, long downloadEnd,
                               long uploadOffset, long uploadEnd, long ims, int maxRedirects, int maxRetries) {
        final String url = p[0];
        post(() -> {
            try {
                URL u = new URL(url);
                if (!InetAddress.getByName(u.getHost()).isLoopbackAddress()) {
                    Galvolia.on_http_data(id, 4, -1, ("no route to " + u.getHost()).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                if (null != post) {
                    c.setDoOutput(true);
                    if (null != p[2]) c.setRequestProperty("Content-Type", p[2]);
                    c.getOutputStream().write(post);
                }
                int code = c.getResponseCode();
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                byte[] body = null == in ? new byte[0] : in.readAllBytes();
                if (null != p[5]) file_write_static(p[5], body);
                Galvolia.on_http_status(id, 0, code, 0, 0, body.length, null, null, null, null, 0);
                Galvolia.on_http_data(id, 3, 100, body);
            } catch (Exception e) {
                Galvolia.on_http_data(id, 4, -1, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        return 0;
    }

    private static void file_write_static(String path, byte[] data) throws java.io.IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    @Implementation
    protected int set_bufferlen(int len, int nb) {
        return 0;
    }

    // ---- key store

    @Implementation
    protected int access_key(String key, String value, int mode) {
        synchronized (keys) {
            byte[] old = keys.get(key);
            switch (mode) {
                case 1:
                    keys.put(key, null == value ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
                    return 0;
                case 2:
                    return null != keys.remove(key) ? 1 : 0;
                case 3:
                    // 0 when the stored value differs (or none is stored)
                    return null != old && null != value && value.equals(new String(old, StandardCharsets.UTF_8)) ? 1 : 0;
                default:
                    return null != old ? 0 : -1;
            }
        }
    }

    @Implementation
    protected byte[] read_key(String key) {
        synchronized (keys) {
            return keys.get(key);
        }
    }

    @Implementation
    protected long get_key(String key, long def) {
        synchronized (keys) {
            byte[] v = keys.get(key);
            if (null == v) return def;
            try {
                return Long.parseLong(new String(v, StandardCharsets.UTF_8));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    @Implementation
    protected void set_key(String key, long value) {
        synchronized (keys) {
            keys.put(key, Long.toString(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- dates

    @Implementation
    protected long decode_timestamp(long ts) {
        if (ts <= 0) return 0;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(ts);
        return ((long) (c.get(java.util.Calendar.YEAR) - 2000) << 56) | ((long) (c.get(java.util.Calendar.MONTH) + 1) << 48)
                | ((long) c.get(java.util.Calendar.DAY_OF_MONTH) << 40) | ((long) c.get(java.util.Calendar.HOUR_OF_DAY) << 32)
                | ((long) c.get(java.util.Calendar.MINUTE) << 24) | ((long) c.get(java.util.Calendar.SECOND) << 16);
    }

    @Implementation
    protected String decode_lastseen(long ts, int flags) {
        return null;
    }

    // ---- end-to-end encryption: not offered by the stand-in (every call reports failure/off)

    @Implementation
    protected int set_e2e(int level, int secure) {
        return -1;
    }

    @Implementation
    protected int set_e2e_config(int level, long a, long b, long c, long d) {
        return -1;
    }

    @Implementation
    protected int set_e2e_ciphers(long e, long x) {
        return -1;
    }

    @Implementation
    protected int set_e2e_key(String peer, String pem) {
        return -1;
    }

    @Implementation
    protected int set_e2e_pass(String peer, String pass) {
        return -1;
    }

    @Implementation
    protected int set_e2e_reset(String peer) {
        return -1;
    }

    @Implementation
    protected int set_e2e_taglen(int taglen) {
        return -1;
    }

    @Implementation
    protected String get_e2e_fingerprint(String peer, int me) {
        return null;
    }

    @Implementation
    protected String get_e2e_cert_info(String peer, int cn) {
        return null;
    }

    @Implementation
    protected int set_e2e_export(String path) {
        return -1;
    }

    @Implementation
    protected String get_e2e_fingerprint_part(String peer, int step) {
        return null;
    }

    @Implementation
    protected int set_e2e_aad(String peer, String aad) {
        return -1;
    }

    @Implementation
    protected int is_e2e_active(String peer) {
        return 0;
    }

    @Implementation
    protected int get_e2e_status(String peer) {
        return 0;
    }

    @Implementation
    protected void set_security(int flags) {
    }

    // ---- test hooks

    @Implementation
    protected JNIAPI.JniMessageBundle bundle_test(JNIAPI.JniMessageBundle bundle, int flags) {
        return copy(bundle);
    }

    @Implementation
    protected Bitmap bitmap_test(Bitmap bitmap, int flags) {
        return bitmap;
    }
}
