/*
 * Static front end between an Android app and a native messaging and calling engine reached
 * through JNIAPI. init loads the native library, builds the file paths and device description,
 * creates the profile and group managers, and registers for process lifecycle and network changes.
 * setPath, setDatabase, setAccessToken and start then configure and run the engine, and many other
 * static methods pass straight to api, so they need a successful init first. The native side calls
 * back into the static on_* methods and on_native_callback. These update the shared message maps
 * (cachedMessages, pendingMessages, fileTransfers) under the class lock and post listener
 * notifications to mainHandler. Most listeners sit in weakly held sets filled by addListener,
 * while single-slot roles such as MessageFilter and FileTransferHandler are plain static fields.
 */
package com.galvolia.api;

import app.platform.compat.MediaFormatMiscHelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

    /**
     * One instance, obtained through getInstance, receives process lifecycle events, network
     * changes from NetworkStateReceiver and crash-log callbacks from CrashHandler. Nearly all
     * other state is static and shared by the whole process.
     */
    public final class Galvolia
            implements LifecycleObserver, NetworkStateReceiver.NetworkChangeListener, CrashHandler.CrashLogListener {

        /**
         * Private, so outside code gets the shared instance through getInstance or initEx.
         */
        private Galvolia() {
        }

        public static final String TAG = "Galvolia";
        /**
         * Prepended to every key passed to setKey, readKey and deleteKey, so app keys sit in their
         * own namespace of the native key store. Example: setKey("theme", v) writes the native key
         * "app_theme".
         */
        private static final String APP_KEY_PREFIX = "app_";

        /**
         * Values stored in networkConnectivity by onNetworkChanged; getNetworkConnectivity asks
         * for a recheck while the value is CONNECTIVITY_DISCONNECTED.
         */
        public static final int CONNECTIVITY_UNKNOWN = -1;
        public static final int CONNECTIVITY_WIFI = 0;
        public static final int CONNECTIVITY_2G = 1;
        public static final int CONNECTIVITY_3G = 2;
        public static final int CONNECTIVITY_4G = 3;
        public static final int CONNECTIVITY_DISCONNECTED = 255;

        public static final int CONTACT_UPDATE = 0;
        public static final int CONTACT_DELETE = 1;

        /**
         * Bit masks that can be ORed together and passed to resetDatabase or as the reset argument
         * of setDatabase. DBTABLE_ALL evaluates to 0x07.
         */
        public static final int DBTABLE_MESSAGES = 0x01;
        public static final int DBTABLE_PROFILES = 0x02;
        public static final int DBTABLE_KEYS = 0x04;
        public static final int DBTABLE_ALL = DBTABLE_MESSAGES | DBTABLE_PROFILES | DBTABLE_KEYS;

        /**
         * Per-message option bits. FLAG_DEFAULT combines the delivery and read receipt bits into
         * 0x03.
         */
        public static final long FLAG_DELIVERYRECEIPT = 0x01;
        public static final long FLAG_READRECEIPT = 0x02;
        protected static final long FLAG_PROTECT_4 = 0x04;
        protected static final long FLAG_PROTECT_8 = 0x08;
        public static final long FLAG_DEFAULT = FLAG_DELIVERYRECEIPT | FLAG_READRECEIPT;
        public static final long FLAG_EORS = 0x04000000;
        protected static final long FLAG_PROTECT_64 = 0x40;
        protected static final long FLAG_PROTECT_128 = 0x80;
        protected static final long FLAG_PROTECT_256 = 0x100;
        protected static final long FLAG_PROTECT_8388608 = 0x0800000;
        protected static final long FLAG_PROTECT_1048576 = 0x0100000;
        protected static final long FLAG_PROTECT_524288 = 0x080000;
        protected static final long FLAG_PROTECT_262144 = 0x0040000;

        protected static final long FLAG_PROTECT_8796093022208 = 0x080000000000L;
        protected static final long FLAG_PROTECT_17592186044416 = 0x100000000000L;
        protected static final long FLAG_PROTECT_36028797018963968 = 0x0080000000000000L;
        protected static final long FLAG_PROTECT_72057594037927936 = 0x0100000000000000L;
        protected static final long FLAG_PROTECT_144115188075855872 = 0x0200000000000000L;

        protected static final long FLAG_PROTECT_576460752303423488 = 0x0800000000000000L;

        /**
         * Values for Server.type.
         */
        public static final int SERVERTYPE_STUN = 0;
        public static final int SERVERTYPE_TURN = 1;

        private static final int DEFAULT_FLAG = 1;
        private static final long ONE_LONG = 1L;
        /**
         * Tested against the ts argument in on_call to choose between Galvolia_onCall and
         * Galvolia_onCallStatus.
         */
        private static final int CALLFLAG_RTC = 0x40000000;
        /**
         * 24 * 60 * 60 * 1000, the day length used by daysElapsed to step back from the cached day
         * boundary.
         */
        private static final long ONE_DAY_MS = 86400000L;

        public static final int ONLINEMODE_LOGIN = 1;
        public static final int ONLINEMODE_FOREGROUND = 2;
        public static final int ONLINEMODE_MANUAL = 3;

        public static final int ORIGIN_REALTIME = 0;
        public static final int ORIGIN_DBMESSAGE = 1;
        public static final int ORIGIN_DBSUMMARY = 2;
        public static final int ORIGIN_DBPENDING = 3;
        public static final int ORIGIN_FILTER = 4;
        public static final int ORIGIN_MESSAGESTATUS = 5;

        /**
         * Connection states passed to ConnectionListener. getConnectionStatus turns a native 0
         * into STATUS_OFFLINE, and on_status handles code 12 separately.
         */
        public static final int STATUS_UNKNOWN = 0;
        public static final int STATUS_ONLINE = 1;
        public static final int STATUS_OFFLINE = 2;
        public static final int STATUS_SIGNOUT = 3;
        public static final int STATUS_AUTHFAIL = 4;
        public static final int STATUS_STOPPED = 5;
        public static final int STATUS_CONNECTING = 6;
        public static final int STATUS_CONNECTFAILURE = 7;
        public static final int STATUS_NONETWORK = 8;
        public static final int STATUS_ONPREMISEERROR = 9;
        public static final int STATUS_SUSPENDED = 10;
        public static final int STATUS_UPDATE = 20;
        public static final int STATUS_MANDUPDATE = 21;
        public static final int STATUS_SHUTDOWN = 22;
        public static final int STATUS_ACTIVITY = -1;

        /**
         * Message status codes. on_message skips the MessageFilter for MSGSTATUS_OUTBOX and the
         * three call statuses, and on_messagestatus reacts to MSGSTATUS_NOTMEMBER.
         */
        public static final int MSGSTATUS_OUTBOX = 0;
        public static final int MSGSTATUS_SENT = 1;
        public static final int MSGSTATUS_DELIVERED = 2;
        public static final int MSGSTATUS_READ = 3;
        public static final int MSGSTATUS_CALLMISSED = 0x15;
        public static final int MSGSTATUS_CALLINCOMING = 0x16;
        public static final int MSGSTATUS_CALLOUTGOING = 0x17;

        public static final int MSGSTATUS_RECEIVEDNEW = 0x12;
        public static final int MSGSTATUS_RECEIVEDREAD = 0x13;

        public static final int MSGSTATUS_FAIL = 0x80;
        public static final int MSGSTATUS_USEROFFLINE = 0x81;
        public static final int MSGSTATUS_INBOXFULL = 0x82;
        public static final int MSGSTATUS_INVALIDDEST = 0x83;
        public static final int MSGSTATUS_BLOCKED = 0x88;
        public static final int MSGSTATUS_EXPIRED = 0x84;
        public static final int MSGSTATUS_GROUPPAUSED = 0x90;
        public static final int MSGSTATUS_NOTMEMBER = 0x91;

        public static final int MSGSTATUS_CUSTOM = 0x20;
        public static final int MSGSTATUS_USER0 = 0x60;
        public static final int MSGSTATUS_USERF = 0x6f;

        public static final int MSGSTATUS_DATETIME = 0x24;
        public static final int MSGSTATUS_HEADER = 0x25;

        public static final int MSGSTATUS_E2E = 0x23;
        public static final int MSGSTATUS_INVISIBLE = 0x26;

        /**
         * Bit flags, so several can be combined in one value.
         */
        public static final int RETRACT_MODIFY = 0x1;
        public static final int RETRACT_WIPE = 0x2;
        public static final int RETRACT_DELETE = 0x4;
        public static final int RETRACT_DELALL = 0x100;
        public static final int RETRACT_DELMEDIA = 0x40;
        public static final int RETRACT_DELTHREAD = 0x80;
        public static final int RETRACT_DELUNREAD = 0x10;
        public static final int RETRACT_DELREAD = 0x20;
        public static final int RETRACT_DELCONTACT = 0x1000;

        /**
         * Result codes; the 0xB0 group and the 0x80/0xC0 groups are separate ranges of failures.
         */
        public static final int RESULT_OK = 0;
        public static final int RESULT_TIMEOUT = 0xB0;
        public static final int RESULT_CONNECTFAIL = 0xB1;
        public static final int RESULT_DISCONNECTED = 0xB2;
        public static final int RESULT_REQINPROGRESS = 0xB3;
        public static final int RESULT_BUFFERFULL = 0xB4;

        public static final int RESULT_FAIL = 0x80;
        public static final int RESULT_GENERROR = 0x81;
        public static final int RESULT_INBOXFULL = 0x84;
        public static final int RESULT_NOSUCHUSER = 0x83;
        public static final int RESULT_BADREQ = 0x85;
        public static final int RESULT_OVERCAPACITY = 0x86;
        public static final int RESULT_RETRYLATER = 0x87;
        public static final int RESULT_AUTHFAIL = 0xC0;
        public static final int RESULT_DENIED = 0xC1;

        public static final int GROUP_KNOWNSUBSCRIBERS = 3;
        public static final int GROUP_KNOWNPROVSUBSCRIBERS = 5;
        public static final int GROUP_KNOWNSUBSCRIBERSALL = 7;
        public static final int GROUP_SUBSCRIBERS = 2;
        public static final int GROUP_PROVSUBSCRIBERS = 4;
        public static final int GROUP_SUBSCRIBERSALL = 6;
        public static final int GROUP_CONTACTS = 8;
        public static final int GROUP_CONTACTSUBSCRIBERS = 9;
        public static final int GROUP_SUBSCRIBED = 10;
        public static final int GROUP_PROVSUBSCRIBED = 11;

        /**
         * Several names share a value: RESOLUTION_HD and RESOLUTION_720p are both 3,
         * RESOLUTION_FHD and RESOLUTION_1080p are both 4.
         */
        public static final int RESOLUTION_DEFAULT = 0;
        public static final int RESOLUTION_QVGA = 1;
        public static final int RESOLUTION_VGA = 2;
        public static final int RESOLUTION_HD = 3;
        public static final int RESOLUTION_720p = 3;
        public static final int RESOLUTION_FHD = 4;
        public static final int RESOLUTION_1080p = 4;
        public static final int RESOLUTION_4K = 5;

        public static final int RESOLUTION_QQVGA = 8;
        public static final int RESOLUTION_180P = 9;
        public static final int RESOLUTION_NHD = 10;

        private final static int MAX_RESULT_SIZE = 12;
        /**
         * Returned as the live map by getReadSessions.
         */
        static private HashMap<Long, GalvoliaReadSession> readSessions = new HashMap<Long, GalvoliaReadSession>();
        /**
         * Messages still in progress, keyed by message id. These are strong references, so an
         * entry stays reachable until on_message or on_messagestatus removes it.
         */
        static private HashMap<Long, GalvoliaMessage> pendingMessages = new HashMap<Long, GalvoliaMessage>();
        /**
         * File transfers that have no message, keyed by the transfer's mid; on_message routes
         * progress bundles with a non-zero source to these entries.
         */
        static private HashMap<Long, GalvoliaFileTransfer> fileTransfers = new HashMap<Long, GalvoliaFileTransfer>();

        /**
         * Weakly keyed cache, so the garbage collector may drop entries at any time. Lookups in
         * getMessageInternal then fall back to pendingMessages and, where allowed, to a native
         * fetch.
         */
        static private WeakHashMap<Long, GalvoliaMessage> cachedMessages = new WeakHashMap<Long, GalvoliaMessage>();
        /**
         * Holds objects handed through Intents by setIntentObject and getIntentObject.
         */
        static private IntentObjectParcel intentObjectHelper = new IntentObjectParcel();
        /**
         * Starts as CONNECTIVITY_UNKNOWN until the first onNetworkChanged call.
         */
        static private int networkConnectivity = CONNECTIVITY_UNKNOWN;

        /**
         * Null until init; isReady reports this, and init refuses to run again once it is set.
         */
        static private JNIAPI api = null;
        static private Galvolia instance = null;
        static private Context appContext = null;
        static private GalvoliaEndToEndEncryption galvoliaE2eeInstance = null;
        /**
         * Each listener set is backed by a WeakHashMap, so registering does not keep a listener
         * alive. A listener referenced only here can disappear without removeListener being
         * called.
         */
        static private Set<MessageListener> messageListeners = Collections.newSetFromMap(new WeakHashMap<MessageListener, Boolean>());
        static private Set<PresenceListener> presenceListeners = Collections.newSetFromMap(new WeakHashMap<PresenceListener, Boolean>());
        static private Set<ConnectionListener> connectionListeners = Collections.newSetFromMap(new WeakHashMap<ConnectionListener, Boolean>());
        static private Set<EndToEndEncryptionListener> e2eeListeners = Collections.newSetFromMap(new WeakHashMap<EndToEndEncryptionListener, Boolean>());
        static private Set<ProfileListener> profileListeners = Collections.newSetFromMap(new WeakHashMap<ProfileListener, Boolean>());
        static private Set<GroupListener> groupListeners = Collections.newSetFromMap(new WeakHashMap<GroupListener, Boolean>());
        static private Set<CallListener> callListeners = Collections.newSetFromMap(new WeakHashMap<CallListener, Boolean>());
        static private Set<ConfListener> confListeners = Collections.newSetFromMap(new WeakHashMap<ConfListener, Boolean>());

        static private Set<AppStateListener> appStateListeners = Collections.newSetFromMap(new WeakHashMap<AppStateListener, Boolean>());
        /**
         * Set to the wall-clock time by setRestartListener; checkConnectionStatus returns early
         * while it is 0.
         */
        static private long restartTimestamp = 0;
        static private RestartListener restartListener = null;
        static private MessageFilter messageFilter = null;
        static private InitListener initListener = null;
        /**
         * filesPath is set by init. basePath, databasePath, logsPath and tempPath are rebuilt by
         * setPath, and each ends in '/' so file names can be appended directly.
         */
        static private String filesPath = null;
        static private String basePath = null;
        static private String databasePath = null;
        static private String tempPath = null;
        static private String logsPath = null;
        /**
         * When set, startFileTransfer and stopFileTransferNative let this handler decide instead
         * of starting or stopping transfers themselves.
         */
        static private FileTransferHandler fileTransferHandler = null;
        static private long lastTransferTimestamp = 0;
        static private boolean fileTransferEnabled = true;

        static private boolean autoSyncEnabled = true;
        static private String unusedString = null;
        static private long startupTimestampA = 0;
        static private long startupTimestampB = 0;
        static private long startupTimestampC = 0;
        static private long startupTimestampD = 0;

        /**
         * Filled from the data argument of on_status when the code is STATUS_ONLINE.
         */
        private static long accessTokenValidity;
        private static boolean appStarted = false;

        static private TelephonyInfo deviceInfo = null;
        /**
         * 640 until init replaces it with the real display width in pixels.
         */
        static private int displayWidth = 640;
        static private ProfilesManager profileStore = null;
        static private GroupEventDispatcher groupManager = null;

        /**
         * Written only by the lifecycle callbacks onMoveToForeground and onMoveToBackground.
         */
        static private boolean appInForeground = false;
        static private boolean secureScreen = false;
        static private boolean androidTv = false;

        static private long startTimestamp = 0;
        static private long lastServerTimestamp = 0;

        /**
         * Cached start of the local day used by daysElapsed; 0 means not computed yet.
         */
        static private long dayBoundary = 0;
        static private long unusedLong2 = 0;
        static private String uploadUrl = "https://storage.galvolia.com/api/api.php";
        static private String uploadAuthToken = "";
        /**
         * Holds the value init reads from api.get_date_format().
         */
        static protected int pendingSyncState = 0;

        /**
         * Weak, so the read session must be kept alive by its owner; isReading returns false once
         * it has been collected.
         */
        static private WeakReference<GalvoliaReadSession> readSessionRef = null;
        static private GalvoliaPhoneContactsManager phoneContactsManager = null;
        static private String appIdForAccessToken = null;
        static private long unusedLong = 0;
        static private boolean unusedFlag = false;

        /**
         * -1 and null mean no foreground context; setForegroundContext keeps the two in step.
         */
        static private int foregroundContextId = -1;
        static private Context foregroundContext = null;
        static private int unusedCounter = 0;
        /**
         * Set by setDatabase; while true, setPath returns false without changing any path.
         */
        static private boolean databaseSetting = false;
        static private boolean galleryScanEnabled = false;
        /**
         * Guard that lets setDatabase succeed once; disableDatabase sets it and setAccessToken
         * with an empty token clears it.
         */
        static private boolean databaseDisabled = false;
        static private String databaseFile = null;
        /**
         * setAccessToken accepts one non-empty token and rejects later ones until this is cleared
         * by an empty token.
         */
        static private boolean accessTokenSet = false;
        static private String accessToken = null;
        static private boolean lifecycleFlag = false;
        /**
         * -100 is below -1, which makes getMessageRetractionInterval fetch the real value from
         * native the first time.
         */
        static private long retractionInterval = -100;

        static private boolean autoSyncContacts = true;
        static private boolean started = false;
        private static String appName = null;
        /**
         * The no-argument Handler binds to the Looper of the thread that initialises this class,
         * so the class must be loaded on a thread with a Looper, normally the main thread. Every
         * runnable posted by the on_* callbacks runs on that thread.
         */
        static private Handler mainHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                Bundle data = msg.getData();
                data.getInt("origin");
                data.getLong("rs");
            }
        };

        /**
         * Plain data holder with public fields and no behaviour.
         */
        public static final class ProfileRecord {
            public long id;
            public boolean enabled;
            public int count;
            public long timestamp;
            public String key;
            public Profile profile;
        }

        /**
         * Plain data holder describing one STUN or TURN server.
         */
        public static class Server {
            public int type; // SERVERTYPE_STUN or SERVERTYPE_TURN
            public String host;
            public String username;
            public String password;
        }

        public interface RestartListener {
            void Galvolia_onRestart();
        }

        /**
         * Returning false drops the message: sendMessage returns 0 without sending, and on_message
         * stops any running transfer and notifies no listener.
         */
        public interface MessageFilter {
            boolean Galvolia_onMessageFilter(GalvoliaMessage msg);
        }

        /**
         * A false return from Galvolia_onStartFileTransfer makes startFileTransfer cancel the
         * transfer; the result of Galvolia_onStopFileTransfer is returned by
         * stopFileTransferNative as is.
         */
        public interface FileTransferHandler {
            boolean Galvolia_onStartFileTransfer(GalvoliaFileTransfer m);

            boolean Galvolia_onStopFileTransfer(GalvoliaFileTransfer m);
        }

        public interface FileTransferListener {
            boolean Galvolia_onFileTransferProgress(GalvoliaFileTransfer m);
        }

        public interface ErrorListener {
            boolean Galvolia_onError(long op, long id, int err);
        }

        public interface CrashListener {
            void Galvolia_onCrash(String filename);
        }

        /**
         * Called on mainHandler's thread. Galvolia_onMessageUpdate is used for progress updates
         * and messages flagged as updated, and Galvolia_onMessage for the rest.
         */
        public interface MessageListener {
            void Galvolia_onMessage(@NotNull GalvoliaMessage msg);

            void Galvolia_onMessageStatus(@NotNull GalvoliaMessage msg);

            void Galvolia_onMessageUpdate(@NotNull GalvoliaMessage msg);
        }

        public interface SyncListener {
            void Galvolia_onSync(int count);
        }

        /**
         * Galvolia_onPresenceRequest is used when the activity flags are 0, and
         * Galvolia_onPresence otherwise.
         */
        public interface PresenceListener {
            void Galvolia_onPresence(@NotNull GalvoliaPresence presence);

            void Galvolia_onPresenceRequest(@NotNull GalvoliaPresence peer);
        }

        public interface GroupListener {
            void Galvolia_onGroupCreated(GalvoliaProfile groupProfile);

            void Galvolia_onGroupJoined(GalvoliaProfile groupProfile);

            void Galvolia_onGroupLeft(GalvoliaProfile groupProfile);

            void Galvolia_onGroupMembers(GalvoliaProfile groupProfile, GalvoliaGroupProfile.Member[] ma);

            void Galvolia_onGroupMembersJoined(GalvoliaProfile groupProfile, GalvoliaGroupProfile.Member[] ma);

            void Galvolia_onGroupMembersRemoved(GalvoliaProfile groupProfile, GalvoliaGroupProfile.Member[] ma);

            void Galvolia_onGroupError(GalvoliaProfile groupProfile, long error);

            void Galvolia_onGroupSettings(GalvoliaProfile groupProfile, GalvoliaGroupProfile.GroupSettings gs,
                                        GalvoliaGroupProfile.MemberPermissions mp, GalvoliaGroupProfile.GroupPin[] p);
        }

        /**
         * Notified from snapshots of the listener set taken on mainHandler's thread, so a listener
         * may register or unregister during a callback.
         */
        public interface CallListener {
            boolean Galvolia_onCall(long callid, long groupid, GalvoliaProfile userProfile, int videoCall);

            boolean Galvolia_onCallStatus(long callid, long groupid, int status, long value, long connectedTime,
                                        long elapsedTime, String peer);

            void Galvolia_onCallServer(int type, String url, String username, String password);
        }

        public interface ConfListener {
            void Galvolia_onConfCall(long confid, long groupid, int status, long duration, long value, int role,
                                   long flags, long ts, String name, String message, int countryCode);

            void Galvolia_onConfParitcipant(long confid, long groupid, String phoneNumber, String name, long flags, long duration,
                                          long ts);
        }

        public interface EndToEndEncryptionListener {
            void Galvolia_onEndToEndEncryption(GalvoliaProfile profile, int status);
        }

        public interface ProfileListener {
            void Galvolia_onProfileUpdated(GalvoliaProfile userProfile);
        }

        /**
         * Only one is held, in profileStore.customizationListener, and each addListener call with
         * such an object replaces the previous one.
         */
        public interface ProfileCustomizationListener {
            String Galvolia_onGetProfileName(GalvoliaProfile up);

            Bitmap Galvolia_onGetProfileImage(GalvoliaProfile up);

            boolean Galvolia_onCustomizeProfile(GalvoliaProfile up);
        }

        public interface ConnectionListener {
            // status: Refer to STATUS..
            void Galvolia_onConnectionStatus(int status);
        }

        /**
         * start calls Galvolia_onInit(false) before opening the database and Galvolia_onInit(true)
         * after the native start.
         */
        public interface InitListener {
            void Galvolia_onInit(boolean dbCreated);
        }

        /**
         * The single-argument form follows process lifecycle changes; the three-argument form
         * follows setForegroundContext.
         */
        public interface AppStateListener {
            void Galvolia_onForeground(boolean foreground);

            void Galvolia_onForeground(Context context, int contextId, boolean foreground);
        }

        /**
         * Returns true only after every step succeeds. A false return can leave part of the state
         * set, including api.
         */
        public final boolean init(Context context) {
            // Once api has been assigned below, every later call returns false, even when the
            // earlier call failed after that point.
            if (null != api)
                return false;

            appContext = context;

            filesPath = appContext.getFilesDir().getAbsolutePath();
            // Example: files dir "<files>" gives "<files>/Galvolia/". The trailing slash matters
            // because later paths are built by plain concatenation.
            filesPath = filesPath + File.separator + "Galvolia/";

            // The directory must exist before the native setup, which receives this path.
            FileUtils.ensureDir(filesPath);
            logsPath = filesPath;

            api = new JNIAPI();

            // Creating JNIAPI does not guarantee the native library loaded; without it nothing
            // below can run.
            if (!JNIAPI.isLibraryLoaded())
                return false;

            int sdkVersion = Build.VERSION.SDK_INT;
            // The native side receives the callback class in JNI slash form together with fresh
            // instances of the carrier types it fills, plus the SDK level.
            if (!api.setup(context, filesPath, "com/galvolia/api/Galvolia",
                    new JNIAPI.JniMessageParams(), new JNIAPI.JniMessageBundle(), new GalvoliaMediaProperties(),
                    new JNIAPI.JniPhoneContact(), sdkVersion)) {
                return false;
            }

            // Created only after setup succeeds, since it wraps the same api.
            galvoliaE2eeInstance = new GalvoliaEndToEndEncryption(api);

            File cacheDir = appContext.getCacheDir();
            // Points the native HTTP cache at the app's cache directory.
            api.http_cache_config(cacheDir.getAbsolutePath(), 0);

            // Native clock value at init, later returned by getStartTimestamp and used by
            // checkConnectionStatus to measure uptime.
            startTimestamp = api.timestamp();
            // Both managers receive the same listener sets that addListener fills, so listeners
            // added later reach them too.
            profileStore = new ProfilesManager(api, profileListeners, e2eeListeners);
            groupManager = new GroupEventDispatcher(api, groupListeners);

            // From here on, network changes arrive in onNetworkChanged on this instance.
            NetworkStateReceiver.setListener(context, this);

            // In case user didn't call setPath before init
            if (null == basePath)
                setPath(null);

            DisplayHelper.Metrics mInfo = new DisplayHelper.Metrics();

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            // getRealMetrics reports the full display size, including areas covered by system
            // bars.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);

            mInfo.height = metrics.heightPixels;
            mInfo.width = metrics.widthPixels;
            mInfo.xdpi = metrics.xdpi;
            mInfo.ydpi = metrics.ydpi;
            mInfo.densityDpi = metrics.densityDpi;
            mInfo.packageName = appContext.getPackageName();

            // Cached so getDisplayWidthInPixel needs no window service.
            displayWidth = mInfo.width;

            // The device's current date and time as a localized medium-date, short-time string,
            // sent to the native side below.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                    Locale.getDefault());
            String currentTime = dateFormat.format(new Date());

            appIdForAccessToken = mInfo.packageName;

            // deviceDensity, screenLayout and uiMode are not filled above, so they carry
            // DisplayHelper.Metrics' own values. The version string matches version().
            api.set_device(mInfo.width, mInfo.height, mInfo.deviceDensity, mInfo.packageName, "2.3.4",
                    currentTime, sdkVersion, mInfo.screenLayout, mInfo.uiMode);

            GenericReceiver.init(context);
            // Registers this instance for process-wide ON_START and ON_STOP, which drive
            // onMoveToForeground and onMoveToBackground.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

            deviceInfo = TelephonyInfo.getInstance(appContext);

            String countryIso = context.getResources().getConfiguration().locale.getCountry();

            // Carrier data is sent only when deviceInfo.mcc is positive; the values sent are the
            // SIM MCC and MNC together with the locale's country code.
            if (deviceInfo.mcc > 0)
                api.set_carrier(deviceInfo.simMcc, deviceInfo.simMnc, countryIso);

            // The leanback feature marks a TV device; setAndroidTV can override the result.
            androidTv = appContext.getPackageManager().hasSystemFeature("android.software.leanback");
            phoneContactsManager = new GalvoliaPhoneContactsManager();

            pendingSyncState = api.get_date_format();
            return true;
        }

        private static TelephonyInfo getAlInstance() {
            return deviceInfo;
        }

        /**
         * Passes the crash-log path saved by onCrashLogs to the CrashListener registered through
         * initCrashHandler; crashLogSignature is null if onCrashLogs has not stored a path.
         */
        @Override
        public final void onCrashLogsCompleted() {
            if (null != crashListener) {
                crashListener.Galvolia_onCrash(crashLogSignature);
            }
        }

        private NetworkStateReceiver networkReceiver = null;
        private long sequenceCounter = 1;

        private long nextSequenceId() {
            while (true) {
                long ret = sequenceCounter;
                if (ret == sequenceCounter++)
                    return ret;
            }
        }

        /**
         * Synchronized on the instance, so concurrent callers each get a distinct value.
         */
        private synchronized long nextSequenceIdSync() {
            return sequenceCounter++;
        }

        private static boolean isLifecycleFlagSet() {
            return lifecycleFlag;
        }

        /**
         * Uses the single-argument overload with the current appInForeground value.
         */
        private static void notifyForegroundListeners() {
            for (AppStateListener l : appStateListeners) {
                l.Galvolia_onForeground(appInForeground);
            }
        }

        /**
         * table is a DBTABLE_* mask. Returns true whatever the native call does, and requires
         * init.
         */
        public static boolean resetDatabase(int table) {
            api.reset_database(table);
            return true;
        }

        /**
         * Does nothing before init; the flag is stored only once api exists.
         */
        public static void enableAutoSyncContacts(boolean enable) {
            if(null == api) return;
            autoSyncContacts = enable;
            api.enable_autosync_contact(enable ? 1: 0);
        }

        public static boolean isAutoSyncContactsEnabled() {
            return autoSyncContacts;
        }

        /**
         * One-shot. The first call sets databaseDisabled even when set_database fails, and later
         * calls return false until setAccessToken clears it with an empty token. An empty name
         * becomes databasePath + "galvolia.db", and a name without '/' is placed under databasePath.
         * Example: "chat.db" with base "<files>/Galvolia/" opens "<files>/Galvolia/Databases/chat.db".
         */
        public static boolean setDatabase(String file, int reset) {
            if (databaseDisabled)
                return false;

            databaseDisabled = true;
            databaseSetting = true;
            boolean ret = false;

            if (TextUtils.isEmpty(file)) {
                file = databasePath + "galvolia.db";
            } else if (file.indexOf('/') < 0) {
                file = databasePath + file;
            }

            // 0 from the native call means the file was opened. databaseFile is recorded and the
            // reset mask applied only in that case.
            if (0 == api.set_database(file)) {
                ret = true;
                databaseFile = file;
                if (reset > 0) {
                    resetDatabase(reset);
                }
            }

            return ret;
        }

        /**
         * A null or empty token, or a call before init, clears the token, lets setDatabase run
         * again, clears stored profiles and returns -1. A second non-empty token while one is set
         * returns -1 without reaching native; clear it first with an empty token.
         */
        public static int setAccessToken(String token) {
            if (null == api || TextUtils.isEmpty(token)) {
                accessTokenSet = false;
                accessToken = null;
                databaseDisabled = false;
                reset();
                return -1;
            }

            if (accessTokenSet)
                return -1;

            accessTokenSet = true;
            accessToken = token;

            // The native result is returned unchanged.
            return api.set_accesstoken(token);
        }

        public static String getAccessToken() {
            return accessToken;
        }

        /**
         * Fallback order: the trimmed path itself, then the app's external files directory when
         * the path starts with "/sdcard/", then the internal files directory. If none is writable,
         * the trimmed path is returned anyway.
         */
        private static String validateWritablePath(String path) {
            if (null == path)
                return null;

            path = path.trim();
            if (isPathWritable(path))
                return path;

            if (path.startsWith("/sdcard/")) {
                String p = appContext.getExternalFilesDir(null).getAbsolutePath();
                if (isPathWritable(p))
                    return p;
            }

            String p = appContext.getFilesDir().getAbsolutePath();
            if (isPathWritable(p))
                return p;

            return path;
        }

        /**
         * A non-null path goes through the same fallback order as validateWritablePath. A null
         * path uses the internal files directory.
         */
        public static boolean setPath(String path, boolean mediaOnSdcard) {
            if (null != path) {
                path = path.trim();
                if (!isPathWritable(path)) {
                    String p = null;
                    if (path.startsWith("/sdcard/")) {
                        p = appContext.getExternalFilesDir(null).getAbsolutePath();
                        if (!isPathWritable(p)) {
                            p = null;
                        }
                    }

                    if (null == p) {
                        p = appContext.getFilesDir().getAbsolutePath();
                        if (!isPathWritable(p)) {
                            p = path;
                        }
                    }

                    path = p;
                }
            }

            // After setDatabase has run, the paths cannot change and the call returns false.
            if (databaseSetting) {
                try {
                    throw new IOException("Path already set and active");
                } catch (Exception e) {
                    return false;
                }
            }

            basePath = path;

            if (null != basePath)
                databaseSetting = false;

            if (null == basePath) {
                basePath = appContext.getFilesDir().getAbsolutePath();
            }

            // A non-writable base is only logged; the paths are still built and passed to native.
            if (!isPathWritable(basePath)) {
                api.log("WARNING: galvolia files path is not writable: " + basePath);
            }

            // Example: base "<files>" gives "<files>/Galvolia/" with "Databases/", "logs/" and
            // "Temp/" under it. A base ending in '/' yields a doubled separator, which file paths
            // accept.
            basePath = basePath + File.separator + "Galvolia/";
            databasePath = basePath + "Databases/";
            logsPath = basePath + "logs/";
            tempPath = basePath + "Temp/";

            // Only the base and temp paths go to the native side; databasePath and logsPath are
            // used on the Java side.
            api.set_paths(basePath, tempPath, 0);

            return true;
        }

        public static boolean setPath(String path) {
            return setPath(path, false);
        }

        /**
         * Any path containing "/dev/null" is rejected before the directory is created. Checking a
         * path creates it as a side effect, so a caller asking about "<x>/a/b" leaves those
         * directories behind.
         */
        public static boolean isPathWritable(String path) {
            if (path.startsWith("/dev/null")) {
                return false;
            }

            if (path.contains("/dev/null")) {
                return false;
            }

            FileUtils.ensureDir(path);
            File file = new File(path);
            return file.canWrite();
        }


        /**
         * Synchronized on the class, like on_message and on_messagestatus. The filter sees the
         * message with contentFromFile set to true; a veto returns 0. An id above 32 bits returns
         * -1, for example 0x100000000. Otherwise the message is marked sent, the peer's profile is
         * added to the recent list, and the native send result is returned.
         */
        public static synchronized int sendMessage(GalvoliaMessage m) {
            m.contentFromFile = true;
            if (null != messageFilter) {
                if (!messageFilter.Galvolia_onMessageFilter(m))
                    return 0;
            }

            long id = m.mid;
            if (id > 0xffffffffL)
                return -1;

            m.contentFromFile = false;
            m.sent = true;
            prepareProfileForSend(m, id);

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                }
            });

            return api.send_message(m.toBundle());
        }

        /**
         * The three private wrappers set one option on the message and then use sendMessage, so
         * the filter and the id check apply to them too.
         */
        private static int sendModifiableMessage(GalvoliaMessage m) {
            m.enableModify(true);
            return sendMessage(m);
        }

        private static int sendPresenceMessage(GalvoliaMessage m) {
            m.enablePresence(true);
            return sendMessage(m);
        }

        private static int sendCustomMessage(GalvoliaMessage m) {
            m.enableCustom(true);
            return sendMessage(m);
        }

        public static int deleteMessage(long mid) {
            return deleteMessage(mid, false);
        }

        /**
         * Wraps the single id in a one-element array so the batch path is used.
         */
        public static int deleteMessage(long mid, boolean allProfiles) {
            long[] a = new long[1];
            a[0] = mid;
            return deleteMessages(a, allProfiles);
        }

        public static int wipeMessage(long mid) {
            return wipeMessage(mid, false);
        }

        public static int wipeMessage(long mid, boolean allProfiles) {
            long[] a = new long[1];
            a[0] = mid;
            return wipeMessages(a, allProfiles);
        }

        public static int deleteMessages(long[] a) {
            return deleteMessages(a, false);
        }

        /**
         * A null array returns -1. Messages found in the Java caches with a transfer in progress
         * have it stopped before the native delete. No native fetch is made here, so messages not
         * cached are deleted without that step. Mode 0 is passed to native.
         */
        public static int deleteMessages(long[] a, boolean allProfiles) {
            if (null == a)
                return -1;

            for (int i = 0; i < a.length; i++) {
                GalvoliaMessage m = getMessageInternal(a[i], false);
                if (null != m && m.isFileTransferInProgress()) {
                    m.stopFileTransfer();
                }
            }

            return api.delete_message_ids(a, 0, allProfiles ? 1 : 0);
        }

        /**
         * An empty peer is passed as null.
         */
        public static int deleteMessagesByPeer(String peer, long groupId, long ts) {
            return api.delete_messages(0, TextUtils.isEmpty(peer) ? null : peer, groupId, ts);
        }

        public static int wipeMessages(long[] a) {
            return wipeMessages(a, false);
        }

        /**
         * Mode 1 is passed to native, where deleteMessages passes 0.
         */
        public static int wipeMessages(long[] a, boolean allProfiles) {
            return api.delete_message_ids(a, 1, allProfiles ? 1 : 0);
        }

        public static int wipeAndRecallMessage(long mid) {
            long[] a = new long[1];
            a[0] = mid;
            return wipeAndRecallMessages(a);
        }

        /**
         * The native call is the same as wipeMessages(a, true).
         */
        public static int wipeAndRecallMessages(long[] a) {
            return api.delete_message_ids(a, 1, 1);
        }

        /**
         * Each positive id in forwardIds is forwarded with a freshly drawn mid in the reused
         * params, and ids of 0 or below are skipped. Returns the result of the last forward made,
         * or 0 when none was made. Example: ids {5, 0, 7} forward 5 and 7 and return the result
         * for 7.
         */
        public static int forwardMessages(GalvoliaMessageProperties p, long mid, long[] forwardIds, boolean allProfiles) {
            prepareProfileForSend(p, mid);

            JNIAPI.JniMessageParams params = p.toJniParams(mid);

            int result = 0;
            for (int i = 0; i < forwardIds.length; i++) {
                if (forwardIds[i] <= 0)
                    continue;

                params.mid = random();
                result = api.forward_message(params, forwardIds[i], allProfiles ? 1 : 0);
            }

            return result;
        }

        /**
         * Keeps the low 32 bits. Example: 0x123400000005 gives 5.
         */
        public static long getSenderMessageId(long mid) {
            long ret = (mid & 0xffffffffL);
            return ret;
        }

        /**
         * Skipped when mid is 0 or the message has no profile; otherwise the peer or group profile
         * is moved into the recent list.
         */
        private static void prepareProfileForSend(GalvoliaMessageProperties p, long mid) {
            if (0 == mid || null == p.profile)
                return;

            GalvoliaProfile profile = getProfile(p);
            profileStore.addToRecent(profile, false);
        }

        /**
         * Returns 0 before init, so 0 cannot be told apart from an uninitialised engine.
         */
        public static long getUniqueMessageId() {
            if (null == api)
                return 0;

            return api.random();
        }

        @Deprecated
        public static long random() {
            if (null == api)
                return 0;

            return api.random();
        }

        /**
         * Returns -1 before init or when the native key "backupts" is absent (0). Otherwise the
         * native clock minus the stored value, divided by 1000. Example: clock 10,000,000 and
         * stored 9,400,000 give 600.
         */
        public static long backupAge() {
            if (null == api)
                return -1;

            long ts = api.get_key("backupts", 0);
            if (0 == ts)
                return -1;

            ts = api.timestamp() - ts;
            ts /= 1000;
            return ts;
        }

        /**
         * Same calculation as backupAge, based on the native key "initts".
         */
        public static long databaseAge() {
            if (null == api)
                return -1;

            long ts = api.get_key("initts", 0);
            if (0 == ts)
                return -1;

            ts = api.timestamp() - ts;
            ts /= 1000;
            return ts;
        }

        /**
         * An empty name becomes databasePath + "backup.db", and a bare name is placed under
         * databasePath. A name containing '/' is used unchanged, for example "/x/y.db".
         */
        public static String getDatabaseBackupPath(String file) {
            if (TextUtils.isEmpty(file)) {
                file = databasePath + "backup.db";
            } else if (file.indexOf('/') < 0) {
                file = databasePath + file;
            }

            return file;
        }

        /**
         * Returns -4 before init. This is the same native call as backupDatabase with 0 instead of
         * 1 as the second argument.
         */
        public static int restoreDatabase(String file) {
            if (null == api)
                return -4;

            file = getDatabaseBackupPath(file);
            return api.backup_database(file, 0);
        }

        public static String backupDatabase(String file) {
            return backupDatabase(file, 0);
        }

        /**
         * With age > 0, the backup is skipped (null) when the database age is unknown or below
         * age, or when an existing backup is younger than age. Example: age 86400, databaseAge
         * 100000 and backupAge 50000 give null; with backupAge -1 the backup runs. Returns the
         * resolved path, or null on a negative native result.
         */
        public static String backupDatabase(String file, int age) {
            if (null == api)
                return null;

            if (age > 0) {
                long db = databaseAge();
                if (db < 0 || db < age)
                    return null;

                db = backupAge();
                if (db >= 0 && db < age)
                    return null;
            }

            file = getDatabaseBackupPath(file);

            if (api.backup_database(file, 1) < 0) {
                return null;
            }

            return file;
        }

        /**
         * This function returns age in number of days, the number of days 'elapsed'
         * between given ts and the beginning of the current day
         *
         * @param ts Timestamp to be checked
         * @return 0 Today, 1 yesterday, 2 - day before yesterday and so on..
         */
        public static int daysElapsed(long ts) {
            long now = System.currentTimeMillis();

            // dayBoundary caches local midnight. It is recomputed once more than 24 h have passed
            // since it, that is, after the next midnight.
            if (0 == dayBoundary || now > dayBoundary + ONE_DAY_MS) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(now);

                int t = c.get(Calendar.HOUR_OF_DAY);
                t = t * 3600 + 60 * c.get(Calendar.MINUTE) + c.get(Calendar.SECOND);

                // milliseconds since beginning of the day
                t *= 1000;

                dayBoundary = now - t;
            }

            // Example: with dayBoundary D, a ts of D - 1 gives 1. A ts one and a half days before
            // D gives (1.5 days / ONE_DAY_MS) = 1, incremented to 2.
            if (ts >= dayBoundary)
                return 0;

            if (ts >= (dayBoundary - ONE_DAY_MS))
                return 1;

            ts = (dayBoundary - ts) / ONE_DAY_MS;
            ts++;

            return (int) ts;
        }

        /**
         * getNativeApi, getJniApi and getNativeApiInstance all return the same api reference, null
         * before init.
         */
        public static JNIAPI getNativeApi() {
            return api;
        }

        public static JNIAPI getJniApi() { return api; }

        /**
         * Returns false before init or for an empty token; otherwise true once the token is handed
         * over, whatever the native side does with it.
         */
        public static boolean setPushToken(String token) {
            if (null == api || TextUtils.isEmpty(token))
                return false;

            api.set_pushtoken(token);
            return true;
        }

        /**
         * A locked screen lowers the flags to 0 before the native reconnect. Returns false only
         * before init.
         */
        private static boolean reconnectWithMode(int flags) {
            if (null == api)
                return false;

            if (DisplayHelper.isScreenLocked(appContext))
                flags = 0;

            api.reconnect(flags);
            return true;
        }

        /**
         * Reconnects only while the process is in the foreground, and then with flags 1, which a
         * locked screen lowers to 0.
         */
        public static void reconnectIfForeground() {
            int flags = appInForeground ? 1 : 0;
            if (flags != 0)
                reconnectWithMode(flags);
        }

        /**
         * Behaves the same as reconnectIfForeground.
         */
        public static void reconnectIfForeground2() {
            int flags = appInForeground ? 1 : 0;
            if (flags != 0)
                reconnectWithMode(flags);
        }

        /**
         * Only stores the flag for isSetSecureScreen; setSecurityFlag is what reaches native.
         */
        public static void setSecureScreen(boolean enable) {
            secureScreen = enable;
        }

        private static void setSecurityFlag(boolean enable) {
            if (null != api)
                api.set_security(enable ? 1 : 0);
        }

        public static boolean isSetSecureScreen() {
            return secureScreen;
        }

        public static boolean isAndroidTV() {
            return androidTv;
        }

        public static void setAndroidTV(boolean isAndroidTv) {
            androidTv = isAndroidTv;
        }

        /**
         * Reads deviceInfo, which init creates, so this needs init first.
         */
        public static boolean isTablet() {
            return deviceInfo.isTablet;
        }

        public static boolean isUiThread() {
            return FileUtils.isUiThread();
        }

        /**
         * Returns STATUS_OFFLINE before init and when native reports 0, so STATUS_UNKNOWN is never
         * returned.
         */
        public static int getConnectionStatus() {
            if (null == api)
                return STATUS_OFFLINE;

            int status = api.get_connectionstatus();
            if (status == 0)
                return STATUS_OFFLINE;

            return status;
        }

        public static GalvoliaPhoneContactsManager getPhoneContactsManager() {
            return phoneContactsManager;
        }

        public static Context getAppContext() {
            return appContext;
        }

        public static ProfilesManager getProfileStore() {
            return profileStore;
        }

        public static GroupEventDispatcher getGroupManager() {
            return groupManager;
        }

        /**
         * Created lazily. GalvoliaService.getApi() is asked first, and a new Galvolia is created only
         * when it returns null.
         */
        public static Galvolia getInstance() {
            if (null != instance)
                return instance;

            synchronized (Galvolia.class) {
                if (null != instance)
                    return instance;

                instance = GalvoliaService.getApi();
                if (null == instance) {
                    instance = new Galvolia();
                }
            }

            return instance;
        }

        /**
         * Creates or reuses the shared instance and runs init on it.
         */
        public static boolean initEx(Context context) {
            return getInstance().init(context);
        }

        /**
         * Unlike getInstance, this never creates an instance and may return null.
         */
        public static Galvolia getInstanceRef() {
            return instance;
        }

        /**
         * A name given to setAppName wins; otherwise the native name is used, or "" before init.
         */
        public static String getAppName() {
            if (!TextUtils.isEmpty(appName))
                return appName;

            if (api == null)
                return "";

            return api.get_appname();
        }

        public static long getAppId() {
            if (api == null)
                return 0;

            return api.get_aid();
        }

        public static String getAppIdForAccessToken() {
            return appIdForAccessToken;
        }

        public static String getAddress() {
            if (api == null)
                return null;

            return api.get_address();
        }

        public static long getUid() {
            if (api == null)
                return 0;

            return api.get_uid(null);
        }

        public static void setAppName(String name) {
            appName = name;
        }

        public static long getAccessTokenValidity() {
            return accessTokenValidity;
        }

        /**
         * Returns true in every case.
         */
        public static boolean setAppInForeground(Context context, int contextId, boolean foregroundFlag) {
            setForegroundContext(context, contextId, foregroundFlag);

            return true;
        }

        /**
         * Does nothing before init. Stores or clears the foreground context, then reconnects with
         * force 1 only if the process is in the foreground and the screen is unlocked. The flag
         * argument affects only the stored context and the listeners; the reconnect uses
         * appInForeground. Listeners get the three-argument overload.
         */
        public static void setForegroundContext(Context context, int contextId, boolean foregroundFlag) {
            if(null == api) return;

            if(foregroundFlag) {
                foregroundContextId = contextId;
                foregroundContext = context;
            } else {
                foregroundContext = null;
                foregroundContextId = -1;
            }

            int force = (isAppInForeground() && false == DisplayHelper.isScreenLocked(appContext)) ? 1 : 0;
            reconnectWithMode(force);

            for (AppStateListener l : appStateListeners) {
                l.Galvolia_onForeground(context, contextId, foregroundFlag);
            }
        }

        public static Context getForegroundContext() {
            return foregroundContext;
        }

        public static boolean isAppInForeground() {
            return appInForeground;
        }

        /**
         * Enables GenericReceiver with DONT_KILL_APP so the component change does not restart the
         * process. A null conn is replaced with GalvoliaServiceConnection. startService keeps the
         * service alive after unbinding, and bindService delivers it through onServiceConnected.
         */
        public static void runInBackground(Context context, ServiceConnection conn, Intent intent2convey) {
            // Saved so stopRunningInBackground can unbind and stop the service with the same
            // context.
            runningInBackground = true;
            runContext = context;
            runPackageName = context.getPackageName();
            restartIntent = intent2convey;

            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, GenericReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            if (null == conn) {
                conn = new GalvoliaServiceConnection();
            }

            // The service receives the intent to convey before it is started.
            GalvoliaService.setRestartIntent(intent2convey);
            serviceConnection = conn;

            Intent i = new Intent(context, GalvoliaService.class);

            // An exception from startService, such as IllegalStateException where background
            // starts are not allowed, skips bindService as well; no connection is then held.
            try {
                context.startService(i);
                context.bindService(i, conn, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.toString();
                serviceConnection = null;
            }
        }

        /**
         * Unbinds only if a connection is held, then clears the service references and stops the
         * service. Any exception from stopService is ignored.
         */
        public static void stopRunningInBackground() {
            if (serviceConnection != null) {
                runContext.unbindService(serviceConnection);
            }

            serviceConnection = null;
            serviceInstance = null;

            runningInBackground = false;

            try {
                Intent i = new Intent(runContext, GalvoliaService.class);
                runContext.stopService(i);
            } catch (Exception e) {
            }

            runContext = null;
        }

        public static GalvoliaService getService() {
            return serviceInstance;
        }

        /**
         * Returns its argument so callers can chain on it.
         */
        public static GalvoliaService setService(GalvoliaService service) {
            serviceInstance = service;
            return service;
        }

        public static Context getRunContext() {
            return runContext;
        }

        public static ServiceConnection getServiceConnection() {
            return serviceConnection;
        }

        public static ServiceConnection setServiceConnection(ServiceConnection conn) {
            serviceConnection = null;
            return null;
        }

        public static HashMap<Long, GalvoliaReadSession> getReadSessions() {
            return readSessions;
        }

        /**
         * False when no session was set or it has been collected; otherwise the session decides.
         */
        public static boolean isReading(GalvoliaMessageProperties profile) {
            if (null == readSessionRef)
                return false;

            GalvoliaReadSession r = readSessionRef.get();
            if (null == r)
                return false;

            return r.isReading(profile);
        }

        /**
         * Held weakly, so the caller must keep the session reachable.
         */
        public static void setReadSession(GalvoliaReadSession r) {
            readSessionRef = new WeakReference<GalvoliaReadSession>(r);
        }

        /**
         * mute, getMuteStatus and hold go straight to native and need init.
         */
        public static int mute(boolean mute, boolean groups, boolean muteAll) {
            return api.mute(mute ? 1 : 0, groups ? 1 : 0, muteAll ? 1 : 0);
        }

        public static int getMuteStatus() {
            return api.mute_status();
        }

        public static int hold(boolean hold) {
            return api.hold(hold ? 1 : 0);
        }

        public static void enableFileTransfer(boolean enabled) {
            fileTransferEnabled = enabled;
        }

        public static boolean isFileTransferEnabled() {
            return fileTransferEnabled;
        }

        /**
         * Gates logAlert; when false, logAlert does nothing.
         */
        public static void enableGalleryScanForMedia(boolean enabled) {
            galleryScanEnabled = enabled;
        }

        public static boolean isReady() {
            return null != api;
        }

        public static GalvoliaEndToEndEncryption e2ee() {
            return galvoliaE2eeInstance;
        }

        /**
         * Inactive transfers, or any transfer while transfers are disabled, return false. A
         * transfer with a message is registered in pendingMessages under the message id, and one
         * without a message in fileTransfers under its own mid, so on_message can find it. With no
         * handler the transfer starts at once; with a handler, a refusal cancels it and returns
         * false.
         */
        public static boolean startFileTransfer(GalvoliaFileTransfer s) {
            if (!s.isActive() || !fileTransferEnabled)
                return false;

            synchronized (Galvolia.class) {
                if (null != s.msg) {
                    pendingMessages.put(s.msg.mid, s.msg);
                } else {
                    fileTransfers.put(s.mid, s);
                }
            }

            if (null == fileTransferHandler) {
                lastTransferTimestamp = Galvolia.getTimestamp();
                s.start(null, null);
                return true;
            }

            if (fileTransferHandler.Galvolia_onStartFileTransfer(s)) {
                return true;
            }

            s.cancel(true);
            return false;
        }

        /**
         * Null returns false. With a handler, its answer is returned; otherwise the native
         * transfer is stopped and false is returned.
         */
        public static boolean stopFileTransferNative(GalvoliaFileTransfer s) {
            if (null == s)
                return false;

            if (null != fileTransferHandler) {
                return (fileTransferHandler.Galvolia_onStopFileTransfer(s));
            }

            api.file_transfer_stop(s.mid, s.source);
            return false;
        }

        /**
         * Starts a new thread on every call.
         */
        private static boolean runInThread(Runnable runnable) {
            new Thread(runnable).start();
            return true;
        }

        /**
         * One object can implement several interfaces and is added for each. MessageFilter,
         * FileTransferHandler, InitListener and ProfileCustomizationListener are single slots, so
         * a new one replaces the old. Registering a ProfileCustomizationListener needs init, since
         * it writes into profileStore. Returns 0.
         */
        public static synchronized int addListener(Object o) {

            if (o instanceof MessageListener) {
                messageListeners.add((MessageListener) o);
            }

            if (o instanceof PresenceListener) {
                presenceListeners.add((PresenceListener) o);
            }

            if (o instanceof ConnectionListener) {
                connectionListeners.add((ConnectionListener) o);
            }

            if (o instanceof EndToEndEncryptionListener) {
                e2eeListeners.add((EndToEndEncryptionListener) o);
            }

            if (o instanceof CallListener) {
                synchronized (callListeners) {
                    callListeners.add((CallListener) o);
                }
            }

            if (o instanceof ConfListener) {
                synchronized (confListeners) {
                    confListeners.add((ConfListener) o);
                }
            }

            if (o instanceof ProfileListener) {
                profileListeners.add((ProfileListener) o);
            }

            if (o instanceof ProfileCustomizationListener) {
                profileStore.customizationListener = (ProfileCustomizationListener) o;
            }

            if (o instanceof GroupListener) {
                groupListeners.add((GroupListener) o);
            }

            if (o instanceof MessageFilter) {
                messageFilter = (MessageFilter) o;
            }

            if (o instanceof FileTransferHandler) {
                fileTransferHandler = (FileTransferHandler) o;
            }

            if (o instanceof AppStateListener) {
                appStateListeners.add((AppStateListener) o);
            }

            if (o instanceof InitListener) {
                initListener = (InitListener) o;
            }

            return 0;
        }

        /**
         * Single-slot roles are cleared only when o is the object currently held, so removing a
         * different filter or handler leaves the current one in place. Returns 0.
         */
        public static synchronized int removeListener(Object o) {

            if (o instanceof MessageListener) {
                messageListeners.remove(o);
            }

            if (o instanceof PresenceListener) {
                presenceListeners.remove(o);
            }

            if (o instanceof CallListener) {
                synchronized (callListeners) {
                    callListeners.remove(o);
                }
            }

            if (o instanceof ConfListener) {
                synchronized (confListeners) {
                    confListeners.remove(o);
                }
            }

            if (o instanceof ConnectionListener) {
                connectionListeners.remove(o);
            }

            if (o instanceof EndToEndEncryptionListener) {
                e2eeListeners.remove(o);
            }

            if (o instanceof ProfileListener) {
                profileListeners.remove(o);
            }

            if (o instanceof GroupListener) {
                groupListeners.remove(o);
            }

            if (o instanceof MessageFilter) {
                if (o == messageFilter) {
                    messageFilter = null;
                }
            }

            if (o instanceof FileTransferHandler) {
                if (o == fileTransferHandler) {
                    fileTransferHandler = null;
                }
            }

            if (o instanceof AppStateListener) {
                appStateListeners.remove(o);
            }

            if (o instanceof InitListener) {
                if (o == initListener) {
                    initListener = null;
                }
            }

            return 0;
        }

        /**
         * These getters return the live sets, not copies, so the dispatch runnables see
         * registrations as they stand when they run.
         */
        public static Set getCallListeners() {
            return callListeners;
        }

        public static Set getMessageListeners() {
            return messageListeners;
        }

        public static Set getPresenceListeners() {
            return presenceListeners;
        }

        public static Set getConfListeners() {
            return confListeners;
        }

        public static int setMessageUserFlags(long mid, int flags) {

            return 0;
        }

        /**
         * The profile accessors below read profileStore and need init.
         */
        public static long getLastProfileUpdateTimestamp() {
            return profileStore.lastChangeTime;
        }

        public static void resetProfileCustomizations() {
            profileStore.lastResetTime = getTimestamp();
        }

        /**
         * Copies the profile map's values into a new list; getRecentUserProfiles, by contrast,
         * returns the store's own list.
         */
        public static ArrayList<GalvoliaProfile> getUserProfiles() {
            return new ArrayList<GalvoliaProfile>(profileStore.profileMap.values());
        }

        public static ArrayList<GalvoliaProfile> getSortedUserProfiles() {
            return profileStore.getSortedProfiles();
        }

        /**
         * The cache is invalidated before the filter changes.
         */
        public static void hideInactiveGroupProfiles(boolean hide) {
            profileStore.invalidateCache();
            profileStore.enableFilter(hide);
        }

        public static ArrayList<GalvoliaProfile> getRecentUserProfiles() {
            return profileStore.recentProfiles;
        }

        public static GalvoliaSelfProfile getSelfProfile() {
            return profileStore.selfProfile;
        }

        public static GalvoliaProfile getProfile(GalvoliaMessageProperties p) {
            return getProfile(p.peer, p.groupid);
        }

        public static GalvoliaProfile getProfileIfExists(String peer) {
            return profileStore.findProfile(peer, 0);
        }

        public static GalvoliaProfile getProfileIfExists(long id) {
            return profileStore.findProfile(null, id);
        }

        public static GalvoliaProfile getProfile(String address) {
            return getProfile(address, 0);
        }

        public static GalvoliaProfile getProfile(long groupid) {
            return getProfile(null, groupid);
        }

        /**
         * Returns null before init, and when the address is empty and groupid is 0; otherwise
         * profileStore resolves it.
         */
        public static GalvoliaProfile getProfile(String address, long groupid) {

            if (null == profileStore)
                return null;

            if (TextUtils.isEmpty(address) && 0 == groupid)
                return null;

            return profileStore.getProfile(address, groupid);
        }

        /**
         * A one-to-one call is checked first, then a group call.
         */
        public static GalvoliaProfile getActiveCall() {
            GalvoliaProfile profile = getActiveP2PCall();
            if (null != profile)
                return profile;

            return getActiveGroupCall();
        }

        /**
         * A group id of 0 or below means no active group call.
         */
        public static GalvoliaProfile getActiveGroupCall() {
            long groupid = api.get_active_groupcall();
            if (groupid <= 0)
                return null;

            return getProfile(groupid);
        }

        public static GalvoliaProfile getActiveP2PCall() {
            String peer = api.get_active_call();
            if (null == peer)
                return null;

            return getProfile(peer);
        }

        /**
         * Registering the listener yields the request id used for the native request. Null
         * settings become defaults, and call flags and video resolution are packed into one value.
         * Returns true once the request is passed on.
         */
        public static boolean createGroup(GalvoliaGroupProfile.GroupSettings settings, GroupListener listener) {
            long requestId = groupManager.registerListener(listener);
            if (null == settings) {
                settings = new GalvoliaGroupProfile.GroupSettings();
            }

            long callSettings = GroupEventDispatcher.packCallFlags(settings.callFlags, settings.videoResolution);
            api.group_set(requestId, 0, settings.flags, callSettings, settings.callDuration, settings.name);
            return true;
        }

        public static boolean createGroup(String name, long flags, GroupListener listener) {
            GalvoliaGroupProfile.GroupSettings settings = new GalvoliaGroupProfile.GroupSettings();
            settings.name = name;
            settings.flags = flags;
            return createGroup(settings, listener);
        }

        public static int sendWebhook(GalvoliaMessageProperties m, long mid, String activity) {
            return api.webhook(mid, m.expiry, m.peer, activity);
        }

        /**
         * Passes 0 as connid.
         */
        private static int sendActivityCore(GalvoliaMessageProperties m, long mid, int activity, int background) {
            return sendActivity(m, mid, activity, 0, background);
        }

        /**
         * Sends nothing and returns 0 unless the connection status is STATUS_ONLINE. Otherwise the
         * profile is moved into the recent list and the native result is returned.
         */
        public static int sendActivity(GalvoliaMessageProperties m, long mid, long connid, long activity, int background) {
            if (STATUS_ONLINE != getConnectionStatus())
                return 0;

            prepareProfileForSend(m, mid);
            JNIAPI.JniMessageParams params = m.toJniParams(mid);

            return api.send_activity(params, connid, activity, background);
        }

        public static int sendReadReceipt(int type, String peer, long timestamp, long mid) {
            return api.send_readreceipt(type, peer, timestamp, mid);
        }

        /**
         * Wraps the single address in an array. Returns -1 before init.
         */
        public static int subscribeTransient(String address, int how, int mask, long expiry) {
            return subscribeTransient(new String[]{address}, how, mask, expiry);
        }

        public static int subscribeTransient(String[] addressList, int how, int mask, long expiry) {
            if (null == api)
                return -1;

            return api.subscribe_provisional(addressList, 0, how, mask, expiry);
        }

        /**
         * Passes a null address list with the last argument set to 1.
         */
        public static void syncContacts() {
            api.add_contacts(null, 0, 0, 0, 0, 1);
        }

        public static void syncContact(String galvoliaAddress, boolean longSync, boolean notifyMultiples, int batchSize, boolean deleteFirst) {
            syncContacts(new String[]{galvoliaAddress}, longSync, notifyMultiples, batchSize, deleteFirst);
        }

        /**
         * syncContacts passes 0 as the fifth native argument and syncAndUpdateContacts passes 1;
         * the other arguments are passed the same way.
         */
        public static void syncContacts(String[] addressList, boolean longSync, boolean notifyMultiples, int batchSize, boolean deleteFirst) {
            api.add_contacts(addressList, longSync ? 1 : 0, notifyMultiples ? 1 : 0, batchSize, 0, deleteFirst ? 1: 0);
        }

        public static void syncAndUpdateContact(String galvoliaAddress, boolean longSync, boolean notifyMultiples, int batchSize, boolean deleteFirst) {
            syncAndUpdateContacts(new String[]{galvoliaAddress}, longSync, notifyMultiples, batchSize, deleteFirst);
        }

        public static void syncAndUpdateContacts(String[] addressList, boolean longSync, boolean notifyMultiples, int batchSize, boolean deleteFirst) {
            api.add_contacts(addressList, longSync ? 1 : 0, notifyMultiples ? 1 : 0, batchSize, 1, deleteFirst ? 1: 0);
        }

        /**
         * Tries the Java caches first. On a miss the message is fetched from native and stored in
         * cachedMessages, so later calls may return the same object until the weak entry is
         * dropped. Returns null when native does not know the id.
         */
        public static synchronized GalvoliaMessage getMessage(long mid) {
            GalvoliaMessage m = Galvolia.getMessageInternal(mid, false);
            if (null != m)
                return m;

            m = Galvolia.getMessageInternal(mid, true);
            if (null != m) {
                cachedMessages.put(mid, m);
            }

            return m;
        }

        /**
         * Id 0 returns null. With force, a new object is built from the native bundle and is not
         * cached here. Otherwise cachedMessages is checked, then pendingMessages. If both miss and
         * mid is 0 or more, is_our_mid supplies another id to retry the same lookups with, and a 0
         * answer returns null.
         */
        private static synchronized GalvoliaMessage getMessageInternal(long mid, boolean force) {
            if (0 == mid)
                return null;

            if (force) {
                JNIAPI.JniMessageBundle bundle = api.get_message(mid);
                if (null == bundle)
                    return null;

                return new GalvoliaMessage(bundle);
            }

            GalvoliaMessage m = cachedMessages.get(mid);
            if (null == m) {
                m = pendingMessages.get(mid);
            }

            if (null == m && mid > -1) {
                mid = (api.is_our_mid(mid));
                if (0 == mid)
                    return null;

                m = cachedMessages.get(mid);
                if (null == m) {
                    m = pendingMessages.get(mid);
                }
            }

            return m;
        }

        /**
         * getMainHandler and getHandler return the same handler.
         */
        public static Handler getMainHandler() {
            return mainHandler;
        }

        public static Handler getHandler() { return mainHandler; }

        /**
         * Sends the bundle with a code and object on mainHandler. Any exception from sending is
         * swallowed.
         */
        private static void postMessageToHandler(Bundle b, int msgCode, Object data) {
            Message m = mainHandler.obtainMessage(msgCode, data);
            m.setData(b);
            try {
                mainHandler.sendMessage(m);
            } catch (Exception e) {
                e.toString();
            }
        }

        private static int handleHttpGroupMembers(GalvoliaUtils.SequentialReader in) {
            GroupEventDispatcher.handleGroupError(in);
            return 0;
        }

        private static int handleHttpGroupSettings(GalvoliaUtils.SequentialReader in) {
            GroupEventDispatcher.handlePermissions(in);
            return 0;
        }

        /**
         * Reads the same layout as the TYPE_PROFILE branch of on_native_callback: groupid, then
         * seven byte strings, then five longs, in that order.
         */
        private static int handleProfileNative(GalvoliaUtils.SequentialReader in) {
            GalvoliaProfile remoteProfile;

            long groupid = in.nextLong(0);
            if (groupid > 0)
                remoteProfile = new GalvoliaGroupProfile();
            else
                remoteProfile = new GalvoliaProfile();

            remoteProfile.groupid = groupid;
            remoteProfile.address = GalvoliaUtils.byteToString(in.nextBytes());
            remoteProfile.imageUrl = GalvoliaUtils.byteToString(in.nextBytes());
            remoteProfile.name = GalvoliaUtils.byteToString(in.nextBytes());
            remoteProfile.status = GalvoliaUtils.byteToString(in.nextBytes());
            remoteProfile.info = GalvoliaUtils.byteToString(in.nextBytes());
            remoteProfile.custom = GalvoliaUtils.byteToString(in.nextBytes());
            remoteProfile.groupAdmin = GalvoliaUtils.byteToString(in.nextBytes());

            remoteProfile.uid = in.nextLong(0);
            remoteProfile.flag = in.nextLong(0);
            remoteProfile.syncFlags = in.nextLong(0);
            remoteProfile.localProfileFields = in.nextLong(0);
            remoteProfile.groupAdminFlags = in.nextLong(0);
            remoteProfile.privateProfile = false;
            // Group profiles keep no address, and personal profiles keep no admin data.
            if (remoteProfile.groupid > 0) {
                remoteProfile.address = "";
            } else {
                remoteProfile.groupAdmin = null;
                remoteProfile.groupAdminFlags = 0;
            }

            // The self-profile flag is checked before the deleted flag, so a self profile marked
            // deleted still becomes the self profile.
            if ((remoteProfile.flag & Profile.FLAG_SELFPROFILE) > 0) {
                profileStore.setSelfProfile(remoteProfile);
            } else if ((remoteProfile.syncFlags & Profile.SYNCFLAG_DELETED) > 0) {
                profileStore.deleteProfile(remoteProfile);
            } else {
                profileStore.updateProfile(remoteProfile, false);
            }

            return 0;
        }

        private static int handleGroupEvent(GalvoliaUtils.SequentialReader in) {
            groupManager.handleGroupEvent(in);
            return 0;
        }

        /**
         * The contacts come from the reader's raw string array rather than from nextBytes; the
         * type is the first long.
         */
        private static int syncPhoneContactsFromNative(GalvoliaUtils.SequentialReader in) {
            final String[] contacts = in.strings;
            long type = in.nextLong(0);

            phoneContactsManager.onContactsUpdated(contacts, type);
            return 0;
        }

        /**
         * The second long, named flags here, fills on_call's groupid parameter. The seventh long
         * is read and discarded so the read position matches the native layout.
         */
        private static void handleCallNative(GalvoliaUtils.SequentialReader in) {
            String peer = GalvoliaUtils.byteToString(in.nextBytes());

            long callid = in.nextLong(0);
            long flags = in.nextLong(0);
            long status = in.nextLong(0);
            long ts = in.nextLong(0);
            long duration = in.nextLong(0);
            long value = in.nextLong(0);
            in.nextLong(0);
            on_call(callid, flags, (int) status, peer, ts, duration, value);
        }

        /**
         * Two strings, then nine longs in on_conf_call's parameter order.
         */
        private static void handleConfCallNative(GalvoliaUtils.SequentialReader in) {
            String peer = GalvoliaUtils.byteToString(in.nextBytes());
            String message = GalvoliaUtils.byteToString(in.nextBytes());
            long confid = in.nextLong(0);
            long groupid = in.nextLong(0);
            int status = (int) in.nextLong(0);
            long duration = in.nextLong(0);
            long value = in.nextLong(0);
            int role = (int) in.nextLong(0);
            long flags = in.nextLong(0);
            long ts = in.nextLong(0);
            int countryCode = (int) in.nextLong(0);

            on_conf_call(confid, groupid, status, duration, value, role, flags, ts, peer, message, countryCode);
        }

        /**
         * The fifth long, named value here, fills on_conf_participant's ts parameter.
         */
        private static void handleConfParticipantNative(GalvoliaUtils.SequentialReader in) {
            String phone = GalvoliaUtils.byteToString(in.nextBytes());
            String name = GalvoliaUtils.byteToString(in.nextBytes());

            long confid = in.nextLong(0);
            long groupid = in.nextLong(0);
            long flags = in.nextLong(0);
            long duration = in.nextLong(0);
            long value = in.nextLong(0);

            on_conf_participant(confid, groupid, phone, name, flags, duration, value);
        }

        /**
         * Before init there is no profileStore, so there are no profiles to clear.
         */
        public static boolean reset() {
            if (null != profileStore)
                profileStore.clear();
            return true;
        }


        /**
         * One overload sends a string with a numeric value of 0; the other sends a number with a
         * null string.
         */
        public static int setConfig(long id, String name) {
            return api.set_config(id, 0, name);
        }

        public static int setConfig(long config, long value) {
            return api.set_config(config, value, null);
        }

        private static void runNativeTestFunction() {
            String[] strings = new String[]{"test1", "test2", null, "fail", "no", "yes"};
            byte[][] barrays = new byte[][]{{5, 6, 7}, null, {10, 11, 12, 13}};
            long[] larrays = new long[]{1, 5, 10, 14};

            api.native_function(1, strings, barrays, larrays);
        }

        /**
         * Sets the flag read by isLifecycleFlagSet.
         */
        public static void enableAppForeground() {
            lifecycleFlag = true;
        }

        public static void setCallStatus(int id, String infoJson) {
            api.rtc_update(id, infoJson);
        }

        /**
         * Routed through the generic native entry point with type 13 and only the long array.
         */
        public static void groupcall_admin(long[] v) {
            api.native_function(13, null, null, v);
        }

        public static int groupcall_sdp(long callId, long peerId, long groupId, int type, String mid, String sdp,
                                        int event) {
            return api.groupcall_sdp(callId, peerId, groupId, type, mid, sdp, event);
        }

        public static int groupcall_call(long callId, long peerId, long groupId, long typeAndResolution,
                                         boolean threeSixtyVideo) {
            return api.groupcall_call(callId, peerId, groupId, typeAndResolution, threeSixtyVideo ? 1 : 0);
        }

        public static int groupcall_create_participant(long callId, long peerId) {
            return api.groupcall_create_participant(callId, peerId);
        }

        public static int groupcall_hangup(long callId, long peerId) {
            return api.groupcall_hangup(callId, peerId);
        }

        public static int groupcall_mute(long callId, long peerId, boolean mute, boolean video, boolean noteToOthers) {
            return api.groupcall_mute(callId, peerId, mute ? 1 : 0, video ? 1 : 0, noteToOthers ? 1 : 0);
        }

        public static void groupcall_fyi(long callId, int muteOrPinStatus, String peerId) {
            api.groupcall_fyi(callId, muteOrPinStatus, peerId);
        }

        public static int groupcall_set_media(long callId, long peerId, long groupId, boolean video) {
            return api.groupcall_set_media(callId, peerId, groupId, video ? 1 : 0);
        }

        public static int groupcall_start(long callId) {
            return api.groupcall_start(callId);
        }

        public static int groupcall_stop(long callId) {
            return api.groupcall_stop(callId);
        }

        public static JNIAPI getNativeApiInstance() {
            return api;
        }

        public static Context getAppContextInstance() {
            return appContext;
        }

        /**
         * The listener is replaced on every call, but the handler is installed only once. It takes
         * logsPath as it is at that moment: filesPath after init, basePath + "logs/" after
         * setPath, and null before init.
         */
        public static void initCrashHandler(CrashListener listener) {
            crashListener = listener;
            if (crashHandlerInitialized) return;

            crashHandlerInitialized = true;
            CrashHandler.install(crashLogUrl, logsPath, "com.galvolia.", Galvolia.getInstance());
        }

        /**
         * Runs once per process. The flag is set even when no crash handler is installed yet, so a
         * later call sends nothing.
         */
        public static synchronized void uploadCrashLogs() {
            if(crashLogsUploaded) return;
            crashLogsUploaded = true;

            if(crashHandlerInitialized)
                CrashHandler.sendPendingLogs();
        }

        public static FileTransferHandler getFileTransferHandler() {
            return fileTransferHandler;
        }

        public static MessageFilter getMessageFilter() {
            return messageFilter;
        }

        public static RestartListener getRestartListener() {
            return restartListener;
        }

        public static boolean getLifecycleState() {
            return appInForeground;
        }

        /**
         * Triggers a recheck only while the stored value is CONNECTIVITY_DISCONNECTED, then
         * returns the stored value.
         */
        public static int getNetworkConnectivity() {
            if (CONNECTIVITY_DISCONNECTED == networkConnectivity)
                NetworkStateReceiver.recheck();

            return networkConnectivity;
        }

        /**
         * A non-zero restartTimestamp lets checkConnectionStatus get past its first guard.
         */
        public static void setRestartListener(RestartListener listener) {
            restartTimestamp = (new Date()).getTime();
            restartListener = listener;
        }

        public static boolean copyFile(String src, String dst) {
            return FileUtils.copyFile(src, dst);
        }

        public static void deleteFile(String path) {
            FileUtils.deleteFile(path);
        }

        /**
         * A null or empty path returns false.
         */
        public static boolean fileExists(String path) {
            if (TextUtils.isEmpty(path))
                return false;
            File f = new File(path);
            return f.exists();
        }

        /**
         * When a directory is given, it is created first, and failing to create it returns false.
         */
        public static boolean createFile(String path, String name, byte[] data, boolean append) {
            if (null != path) {
                if (!FileUtils.ensureDir(path))
                    return false;
            }

            return FileUtils.writeFile(path, name, data, append);
        }

        public static boolean createPath(String path) {
            return FileUtils.ensureDir(path);
        }

        public static String getFileName(String path) {
            return FileUtils.getBasename(path);
        }

        public static boolean renameFile(String oldName, String newName, boolean overwrite) {
            return FileUtils.moveFile(oldName, newName, overwrite);
        }

        /**
         * A failed decode returns false. If no scaling was needed the source file is copied
         * unchanged; otherwise the scaled bitmap is saved at quality 70.
         */
        public static boolean resizeImage(String source, int targetWidth, int targetHeight, boolean crop, String destination) {
            BitmapScaler.ImageInfo imageInfo = new BitmapScaler.ImageInfo();
            Bitmap bitmap = BitmapScaler.decodeFileScaled(source, targetWidth, targetHeight, crop ? BitmapScaler.ScaleMode.MODE_CROP : BitmapScaler.ScaleMode.MODE_FIT, imageInfo);
            if(null == bitmap) return false;
            if(!imageInfo.scaled) {
                return FileUtils.copyFile(source, destination);
            }
            return BitmapHelper.saveBitmap(bitmap, destination, 70);
        }

        public static long getCallId() {
            return api.get_call_id();
        }

        public static int call(String peer, boolean video) {
            return api.call(peer, video ? 1 : 0);
        }

        public static int call_ack(boolean ack) {
            return api.call_ack(ack ? 1 : 0);
        }

        public static void call_info(long callid, int info, int value) {
            api.call_info(callid, info, value);
        }

        public static int cancel(int type, long id) {
            return api.cancel(type, id);
        }

        public static boolean isCallWaiting() {
            return api.is_call_waiting() != 0;
        }

        public static int answer(long callid, boolean videoCall, boolean asVideo) {
            return (api.answer(callid, videoCall ? 1 : 0, asVideo ? 1 : 0));
        }

        public static int hangup(long callid, boolean asVideo) {
            return (api.hangup(callid, asVideo ? 1 : 0));
        }

        public static String getDatabasePath() {
            return databasePath;
        }

        public static String getBasePath() {
            return basePath;
        }

        public static String getTempFilesPath() {
            return tempPath;
        }

        /**
         * Returns 1 in every case.
         */
        public static int getDeviceType() {
            return 1;
        }

        public static int getDisplayWidthInPixel() {
            return displayWidth;
        }

        public static byte[] bitmapToBuffer(Bitmap originalBitmap, boolean asJpeg, int quality) {
            return BitmapHelper.compressBitmap(originalBitmap, asJpeg, quality);
        }

        public static JNIAPI.JniMessageBundle bundleTest(JNIAPI.JniMessageBundle b, int index) {
            return api.bundle_test(b, index);
        }

        public static Bitmap bitmapTest(Bitmap b, int index) {
            return api.bitmap_test(b, index);
        }

        public static String getFirstName(String name) {
            return api.get_firstname(name);
        }

        private String crashLogSignature = null;

        /**
         * An empty log returns false. The path is kept for onCrashLogsCompleted. When the native
         * key call on "crashsign" with mode 3 returns 0, the log is written under that key with
         * mode 1, the same mode setKey writes with, and true is returned.
         */
        @Override
        public final boolean onCrashLogs(String crashlog, String path) {
            getTimestamp();
            if (TextUtils.isEmpty(crashlog))
                return false;

            crashLogSignature = path;
            if (0 == api.access_key("crashsign", crashlog, 3)) {
                api.access_key("crashsign", crashlog, 1);
                return true;
            }

            return false;
        }

        /**
         * Does nothing unless enableGalleryScanForMedia(true) was called.
         */
        public static void logAlert(String alert) {
            if (!galleryScanEnabled)
                return;

            FileUtils.scanMediaFile(appContext, alert);
        }

        /**
         * Type numbers passed to get_path: images 1, video 2, audio 3, documents 10; getFilePath
         * passes any type through.
         */
        public static String getImagePath(boolean external) {
            return api.get_path(1, external ? 1 : 0);
        }

        public static String getAudioPath(boolean external) {
            return api.get_path(3, external ? 1 : 0);
        }

        public static String getVideoPath(boolean external) {
            return api.get_path(2, external ? 1 : 0);
        }

        public static String getFilePath(int fileType, boolean external) {
            return api.get_path(fileType, external ? 1 : 0);
        }

        public static String getDocumentPath(boolean external) {
            return api.get_path(10, external ? 1 : 0);
        }

        /**
         * Uses the platform cache directories instead of the native path table.
         */
        public static String getCachePath(boolean external) {
            if (external) {
                return appContext.getExternalCacheDir().getAbsolutePath();
            }

            return appContext.getCacheDir().getAbsolutePath();
        }

        public static void log(String s) {
            api.log(s);
        }

        public static Uri uriFromFile(Context c, String filePath) {
            return FileUtils.getFileUri(c, filePath);
        }

        public static void launchUrl(Context c, String url) {
            FileUtils.openUrl(c, url);
        }

        public static void launchLocation(Context c, GalvoliaMessage msg) {
            FileUtils.openLocation(c, msg);
        }

        public static void launchFile(Context c, String path) {
            FileUtils.launchFile(c, path);
        }

        /**
         * Only on a TV device is camera presence read from deviceInfo; elsewhere this returns
         * true.
         */
        public static boolean hasCamera() {
            if (Galvolia.isAndroidTV()) {
                return deviceInfo.hasCamera;
            }

            return true;
        }

        /**
         * Returns false before init. Each failed check appends the permission to
         * missingPermissions, repeating it on every failed call, and logs it through native.
         */
        public static boolean hasPermissions(String permission) {
            if (null == appContext)
                return false;

            if (PackageManager.PERMISSION_GRANTED != appContext.checkSelfPermission(permission)) {
                missingPermissions.add(permission);
                api.log("Missing permission: " + permission);
                return false;
            }

            return true;
        }

        static private List<String> missingPermissions = new ArrayList<String>();
        public static boolean isFirstInstall() {
            if (null == api) return false;

            return (api.is_new_install() > 0);
        }

        public static boolean isAccountSuspended() {
            if (null == api) return false;

            return (api.is_suspended() > 0);
        }

        public static boolean isAccountPaid() {
            if (null == api) return false;

            return (api.is_account_paid() > 0);
        }

        /**
         * Success is a native result of 0 for writes (mode 1) and 1 for deletes (mode 2); readKey
         * converts the stored bytes to a string.
         */
        public static boolean setKey(String key, String value) {
            return 0 == api.access_key(APP_KEY_PREFIX + key, value, 1);
        }

        public static String readKey(String key) {
            byte []b = api.read_key(APP_KEY_PREFIX + key);
            return GalvoliaUtils.byteToString(b);
        }

        public static boolean deleteKey(String key) {
            return 1 == api.access_key(APP_KEY_PREFIX + key, null, 2);
        }

        public static long getStartTimestamp() {
            return startTimestamp;
        }

        static private boolean crashHandlerInitialized = false;
        static private boolean crashLogsUploaded = false;
        static private String crashLogUrl = "https://api.galvolia.com/crashlog.php";
        static private CrashListener crashListener = null;

        public static android.graphics.Bitmap getBitmapFromBuffer(byte[] bytes) {
            return BitmapHelper.decodeBitmap(bytes);
        }

        /**
         * Video files give a MINI_KIND frame, and encodeThumbnail receives the requested sizes.
         * Image files are scaled and cropped while decoding, and encodeThumbnail then receives 0
         * for both sizes. Any other file, or a failed decode, returns null. The bitmap is recycled
         * after encoding.
         */
        public static byte[] getThumbnail(String photo, int targetWidth, int targetHeight, int compressFlag, int offset) {
            new File(photo).length();

            Bitmap bmpThum = null;
            if (BitmapHelper.isVideoFile(photo)) {
                bmpThum = ThumbnailUtils.createVideoThumbnail(photo, MediaStore.Video.Thumbnails.MINI_KIND);
            } else if (BitmapHelper.isImageFile(photo)) {
                bmpThum = BitmapScaler.decodeFileScaled(photo, targetWidth, targetHeight, BitmapScaler.ScaleMode.MODE_CROP, null);
                targetHeight = targetWidth = 0;
            }

            if (null == bmpThum)
                return null;

            byte[] b = BitmapHelper.encodeThumbnail(bmpThum, targetWidth, targetHeight, compressFlag, offset);
            bmpThum.recycle();

            return b;
        }

        public static byte[] getThumbnail(Bitmap bmpThum, int targetWidth, int targetHeight, int compressFlag, int offset) {
            return BitmapHelper.encodeThumbnail(bmpThum, targetWidth, targetHeight, compressFlag, offset);
        }

        public static int jni_send_message(JNIAPI.JniMessageParams msg, String payload, byte[] binpayload) {
            return -1;
        }


        /**
         * Background-service state written by runInBackground and cleared by
         * stopRunningInBackground and the service connection.
         */
        private static Context runContext = null;
        private static String runPackageName = null;

        private static boolean runningInBackground = false;
        private static ServiceConnection serviceConnection = null;
        private static Intent restartIntent = null;
        private static GalvoliaService serviceInstance = null;

        /**
         * Native callback for each new or changed message, synchronized on the class with
         * sendMessage, getMessage and on_messagestatus. Returns 1 once a notification is posted.
         * Returns 0 for a routed transfer, a filtered message, or a progress update for an unknown
         * id, and -1 when the read session or its listener is gone.
         */
        public static synchronized int on_message(JNIAPI.JniMessageBundle bundle) {
            GalvoliaReadSession rv = null;

            JNIAPI.JniMessageParams msg = bundle.params;

            // A non-zero source marks progress for a transfer registered in fileTransfers; it is
            // forwarded there, or ignored if unknown, and nothing else happens.
            if (bundle.source != 0) {
                GalvoliaFileTransfer fts = fileTransfers.get(msg.mid);
                if (null != fts)
                    fts.updateProgress(bundle.progress, bundle.fileurl);
                return 0;
            }

            MessageListener defaultListener = null;

            // Non-realtime messages tied to a read session go only to that session's listener. If
            // the session or its listener is gone, a running transfer (mode 1 or 2) is stopped so
            // it does not continue with nobody to receive it.
            if (msg.origin != 0 && msg.rs > 0) {
                rv = GalvoliaReadSession.getInstance(msg.rs);
                if (null == rv) {
                    if (bundle.transfer_mode == 2 || bundle.transfer_mode == 1) {
                        api.file_transfer_stop(msg.mid, bundle.source);
                    }
                    return -1;
                }

                rv.applyFlags(msg.flags);

                defaultListener = rv.getMessageListener();
                if (null == defaultListener) {
                    if (bundle.transfer_mode == 2 || bundle.transfer_mode == 1) {
                        api.file_transfer_stop(msg.mid, bundle.source);
                    }
                    return -1;
                }
            }

            // Only realtime messages (origin 0) update lastServerTimestamp, which isRestartPending
            // compares against.
            if (0 == msg.origin)
                lastServerTimestamp = msg.when;

            // An already known object is updated in place, so listeners that hold it see the
            // change.
            GalvoliaMessage message = getMessageInternal(msg.mid, false);

            MessageListener listener = defaultListener;

            boolean update = false;
            boolean create = false;
            boolean check = false;

            // 0x80000: local flag marking a file-transfer progress update
            if (null != message) {

                if ((bundle.localflags & 0x80000L) > 0) {
                    message.file.progress = bundle.progress;
                    message.file.transferMode = bundle.transfer_mode;
                    update = true;
                } else {
                    message.loadFromBundle(bundle);
                    check = true;
                }
            }

            // A progress update for a message not in the caches is fetched from native; if native
            // has none either, the update is dropped.
            if (null == message && (bundle.localflags & 0x80000L) > 0) {
                message = getMessageInternal(msg.mid, true);
                if (null == message)
                    return 0;

                message.file.progress = bundle.progress;
                message.file.transferMode = bundle.transfer_mode;
                update = true;
            }

            if (null == message) {
                message = new GalvoliaMessage(bundle);
                create = true;
                check = true;

            }

            // The filter runs only on realtime messages whose content was loaded, and not for
            // outbox or call statuses, so progress updates and local history skip it.
            if (check && null != messageFilter && 0 == msg.origin && MSGSTATUS_OUTBOX != msg.status && MSGSTATUS_CALLMISSED != msg.status
                    && MSGSTATUS_CALLINCOMING != msg.status && MSGSTATUS_CALLOUTGOING != msg.status) {
                if (!messageFilter.Galvolia_onMessageFilter(message)) {
                    if (bundle.transfer_mode == 2 || bundle.transfer_mode == 1) {
                        api.file_transfer_stop(msg.mid, bundle.source);
                    }

                    return 0;
                }
            }

            // Example: a new outgoing message not yet read by the peer is pending and goes into
            // pendingMessages. A later update showing it read is no longer pending and is removed
            // from both maps. An existing message that is still pending stays where it is.
            boolean isPending = !message.isFailed() && (message.isDynamic() || message.isFileTransferRequired()
                    || message.isFileTransferInProgress() || (message.isOutgoing() && !message.isReadByPeer()));

            if (create && isPending) {
                pendingMessages.put(message.mid, message);
            } else if (!create && !isPending) {
                pendingMessages.remove(message.mid);
                cachedMessages.remove(message.mid);
            }

            // Only new, non-failed messages with a positive id enter the weak cache.
            if (create && message.mid > 0 && !message.isFailed()) {
                cachedMessages.put(message.mid, message);
            }

            final GalvoliaMessage m = message;
            final MessageListener l = listener;
            final boolean u = update;
            // Listeners run on mainHandler's thread, after the maps have been updated above.
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (null != l) {
                        if (m.isUpdated() || u) {
                            l.Galvolia_onMessageUpdate(m);
                        } else {
                            l.Galvolia_onMessage(m);
                        }
                    } else {
                        for (MessageListener ml : (Set<MessageListener>) Galvolia.getMessageListeners()) {
                            if (m.isUpdated() || u) {
                                ml.Galvolia_onMessageUpdate(m);
                            } else {
                                ml.Galvolia_onMessage(m);
                            }
                        }
                    }

                    // The age check applies only with no custom handler, a non-realtime message
                    // and at least 4 native transfers running. The age is the clock minus m.ts,
                    // divided by 1000. Example: a difference of 7,200,000 gives 7200, which is not
                    // below 3600, so the transfer is not started; otherwise timeDiff stays 0 and
                    // it starts.
                    long timeDiff = 0;
                    if (Galvolia.getFileTransferHandler() == null && !m.isRealtimeMessage()
                            && Galvolia.getNativeApiInstance().file_transfer_count() >= 4) {
                        timeDiff = Galvolia.getTimestamp();
                        timeDiff = timeDiff - m.ts;
                        timeDiff = timeDiff / 1000;
                    }

                    // by default start file-transfer
                    if (!u && !m.isUpdated() && m.isRichMessage() && !m.isFileTransferFailed() && !m.isDbSummaryMessage()
                            && timeDiff < 3600) {
                        m.startFileTransfer(0);
                    }
                }
            });

            return 1;
        }

        /**
         * True only when the last realtime server time is ahead of now.
         */
        private static boolean isRestartPending(long now) {
            if (lastServerTimestamp <= now) {
                return false;
            }

            return true;
        }

        public static void checkConnectionStatus() {
            Galvolia.getConnectionStatus();

            if (!accessTokenSet || !started || 0 == restartTimestamp || STATUS_ONLINE == Galvolia.getConnectionStatus())
                return;

            if (null == api)
                return;

            long uptime = Galvolia.getTimestamp();
            uptime -= Galvolia.getStartTimestamp();
            if (uptime < 3 * 60 * 1000) // 3 minutes
                return;

            new Date().getTime();
        }

        /**
         * Native clock; needs init.
         */
        public static long getTimestamp() {
            return api.timestamp();
        }

        public static void setDebug(int level, String custom, long filter) {
            api.set_debug(level, custom, filter);
        }

        /**
         * Logs at ERROR level whatever the message.
         */
        public static void print(String tag, String msg) {
            Log.println(Log.ERROR, tag, msg);
        }

        /**
         * Looks the message up in the caches, then in native; a natively fetched message is cached
         * only while it is outgoing, unread and not failed. Meta update bits are merged into flag
         * without touching the status. Otherwise the status fields are replaced: statusFlags 0
         * applies the status to the message, and a non-zero value records the peer it applies to
         * instead. All global message listeners are notified, and session listeners are not used.
         */
        synchronized public static void on_messagestatus(final JNIAPI.JniMessageParams msg, int status) {

            GalvoliaMessage message = getMessageInternal(msg.mid, false);

            if (null == message) {
                message = getMessageInternal(msg.mid, true);
                if (null == message)
                    return;

                if (!message.isFailed() && message.isOutgoing() && !message.isReadByPeer()) {
                    cachedMessages.put(msg.mid, message);
                }
            }

            if ((null == message.peer) && message.isGroupMessage()) {
                message.isFailed();
            }

            // 0x280000000000000: message meta update flags
            if ((msg.flags & 0x280000000000000L) > 0) {
                message.flag |= (msg.flags & 0x280000000000000L);
            } else {
                message.currentStatus = msg.status;
                message.statusPeer = null;
                message.statusFlags = msg.statusFlags;
                if (0 == msg.statusFlags) {
                    message.setStatus(msg.status);
                } else {
                    message.statusPeer = msg.peer;
                }

            }

            // A message read by the peer leaves pendingMessages unless it is a rich message with
            // an active transfer mode.
            if (message.isReadByPeer() && (!message.isRichMessage() || message.file.transferMode == 0)) {
                pendingMessages.remove(message.mid);
            }

            final GalvoliaMessage m = message;
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // For MSGSTATUS_NOTMEMBER, the group profile is marked before the listeners
                    // run, so they see the updated state.
                    if (MSGSTATUS_NOTMEMBER == msg.status) {
                        Profile groupProfile = m.groupProfile;
                        if (null != groupProfile) {
                            groupProfile.setNotMemberNotDirty();
                        }

                    }

                    for (MessageListener l : (Set<MessageListener>) Galvolia.getMessageListeners()) {
                        l.Galvolia_onMessageStatus(m);
                    }
                }
            });
        }

        /**
         * Builds a presence for the peer and posts it to every presence listener: flags 0 means a
         * request, anything else an update.
         */
        public static void on_activity(int type, long mid, String peer, final long flags, long subType) {

            final GalvoliaPresence p = new GalvoliaPresence(peer, mid, 0, 0);
            p.presence = flags;
            p.value = subType;

            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    for (PresenceListener l : (Set<PresenceListener>) Galvolia.getPresenceListeners()) {
                        if (0 == flags)
                            l.Galvolia_onPresenceRequest(p);
                        else {
                            l.Galvolia_onPresence(p);
                        }
                    }
                }
            });
        }

        /**
         * Status 1 with bit 0x40000000 (CALLFLAG_RTC) clear in ts goes to Galvolia_onCall, with ts
         * cast to int as the videoCall argument. Every other combination goes to
         * Galvolia_onCallStatus. The profile is looked up only for status 1, and statusPeer is set
         * only for other statuses.
         */
        public static void on_call(final long callid, final long groupid, final int status, String peer, final long ts,
                                   final long duration, final long value) {

            final String statusPeer = 1 != status ? peer : null;
            final GalvoliaProfile p = 1 == status ? getProfile(peer) : null;
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The listeners are copied into an array before any callback runs, so a
                    // listener that registers or unregisters inside its callback does not disturb
                    // the loop. The extra five slots are unused headroom.
                    CallListener[] l = new CallListener[Galvolia.getCallListeners().size() + 5];
                    int i = 0;
                    for (Object obj : Galvolia.getCallListeners()) {
                        l[i] = (CallListener) obj;
                        i++;
                    }
                    for (int j = 0; j < i; j++) {
                        if (1 == status && 0 == (ts & CALLFLAG_RTC)) {
                            l[j].Galvolia_onCall(callid, groupid, p, (int) ts);
                        } else {
                            l[j].Galvolia_onCallStatus(callid, groupid, status, ts, duration, value, statusPeer);
                        }
                    }
                }
            });

        }

        /**
         * Posts to every conference listener through the same copy-then-call snapshot as on_call.
         */
        public static void on_conf_call(final long confid, final long groupid, final int status, final long duration, final long value,
                                        final int role, final long flags, final long ts, final String phone, final String message, final int countryCode) {

            mainHandler.post(new Runnable() {
                @Override
                public final void run() {

                    ConfListener[] list = new ConfListener[Galvolia.getConfListeners().size() + 5];
                    int i = 0;
                    for (Object obj : Galvolia.getConfListeners()) {
                        list[i] = (ConfListener) obj;
                        i++;
                    }
                    for (int j = 0; j < i; j++) {
                        list[j].Galvolia_onConfCall(confid, groupid, status, duration, value, role, flags, ts, phone, message,
                                countryCode);
                    }
                }
            });

        }

        /**
         * The last parameter arrives from on_native_callback as the fifth long of the record.
         */
        public static void on_conf_participant(final long confid, final long groupid, final String phone, final String name, final long flags,
                                               final long duration, final long ts) {

            mainHandler.post(new Runnable() {
                @Override
                public final void run() {

                    ConfListener[] list = new ConfListener[Galvolia.getConfListeners().size() + 5];
                    int i = 0;
                    for (Object obj : Galvolia.getConfListeners()) {
                        list[i] = (ConfListener) obj;
                        i++;
                    }
                    for (int j = 0; j < i; j++) {
                        list[j].Galvolia_onConfParitcipant(confid, groupid, phone, name, flags, duration, ts);
                    }
                }
            });
        }

        /**
         * A null server becomes "" before listeners see it; username and password are passed as
         * received.
         */
        public static void on_server(final int flags, final String server, final String username, final String password) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    CallListener[] l = new CallListener[Galvolia.getCallListeners().size() + 5];
                    int i = 0;
                    for (Object o : Galvolia.getCallListeners()) {
                        l[i] = (CallListener) o;
                        i++;
                    }
                    for (int j = 0; j < i; j++) {
                        l[j].Galvolia_onCallServer(flags, (null != server) ? server : "", username, password);
                    }
                }
            });
        }

        /**
         * For STATUS_ONLINE, the token validity is stored and the self profile refreshed on the
         * calling thread, before anything is posted, so this needs init. On mainHandler, code 12
         * shows the native alert text as a toast for 15000 and skips the listeners. Any other code
         * marks the app started and notifies every connection listener, including STATUS_SHUTDOWN
         * from stop(true).
         */
        public static void on_status(final int code, long data, int status, String message) {

            if (STATUS_ONLINE == code) {
                accessTokenValidity = data;
                profileStore.refreshSelfProfile();
            }

            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (12 == code) {
                        FileUtils.showToast(getAppContextInstance(), Galvolia.getNativeApiInstance().get_alert(), 15000);
                        return;
                    }

                    setAccessTokenFlag(true);
                    for (ConnectionListener l : (Set<ConnectionListener>) Galvolia.getConnectionListenerSet()) {
                        l.Galvolia_onConnectionStatus(code);
                    }
                }
            });
        }

        /**
         * Ignored when no profile is found for the peer.
         */
        public static void on_e2e_status(String peer, int status) {
            GalvoliaProfile profile = getProfile(peer);
            if (null != profile) {
                profile.on_e2e_status(status);
            }
        }

        /**
         * Types 1, 2 and 3 are media; any other type yields a PDF thumbnail when the guessed MIME
         * type contains "pdf", and null otherwise. Type 2, or any video file, gives a video frame.
         * Type 3 on Android Q or later uses the audio thumbnail; before Q it falls through to the
         * image check. Type 1 or an image file is decoded cropped to 800x600.
         */
        public static Bitmap on_get_thumbnail(int type, String path) {
            Bitmap bitmap = null;
            if (TextUtils.isEmpty(path))
                return null;

            if (2 != type && 1 != type && 3 != type) {
                String mimeType = URLConnection.guessContentTypeFromName(path);
                if (null == mimeType)
                    return null;

                if (mimeType.indexOf("pdf") >= 0)
                    return BitmapHelper.getPdfThumbnail(path);

                return null;
            }

            new File(path).length();
            if (2 != type && !BitmapHelper.isVideoFile(path)) {
                if (3 == type && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    bitmap = MediaFormatMiscHelper.createAudioThumbnail(path);
                } else if (1 == type || BitmapHelper.isImageFile(path)) {
                    bitmap = BitmapScaler.decodeFileScaled(path, 800, 600, BitmapScaler.ScaleMode.MODE_CROP, null);
                }
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            }

            return bitmap;
        }

        /**
         * Both HTTP callbacks hand their arguments unchanged to HttpRequestManager and return its
         * result.
         */
        public static int on_http_data(long id, int state, int progress, byte[] data) {
            return HttpRequestManager.onData(id, state, progress, data);
        }

        public static int on_http_status(long id, int result, int respCode, long respFlags, long offset, long clength, String error,
                                         String respEncoding, String respDisposition, String respETag, int cacheAge) {
            return HttpRequestManager.onStatus(id, result, respCode, respFlags, offset, clength, error, respEncoding, respDisposition, respETag, cacheAge);
        }

        /**
         * Wraps the three arrays in one reader and dispatches by type; each branch reads its
         * fields in the native layout. Returns 0 for every type.
         */
        public static int on_native_callback(int type, String[] strings, byte[][] bytes, long[] longs) {
            GalvoliaUtils.SequentialReader in = new GalvoliaUtils.SequentialReader(strings, bytes, longs);

            if (JNIAPI.TYPE_PROFILE == type) {
                GalvoliaProfile remoteProfile;

                long groupid = in.nextLong(0);
                if (groupid > 0)
                    remoteProfile = new GalvoliaGroupProfile();
                else
                    remoteProfile = new GalvoliaProfile();

                remoteProfile.groupid = groupid;
                remoteProfile.address = GalvoliaUtils.byteToString(in.nextBytes());
                remoteProfile.imageUrl = GalvoliaUtils.byteToString(in.nextBytes());
                remoteProfile.name = GalvoliaUtils.byteToString(in.nextBytes());
                remoteProfile.status = GalvoliaUtils.byteToString(in.nextBytes());
                remoteProfile.info = GalvoliaUtils.byteToString(in.nextBytes());
                remoteProfile.custom = GalvoliaUtils.byteToString(in.nextBytes());
                remoteProfile.groupAdmin = GalvoliaUtils.byteToString(in.nextBytes());

                remoteProfile.uid = in.nextLong(0);
                remoteProfile.flag = in.nextLong(0);
                remoteProfile.syncFlags = in.nextLong(0);
                remoteProfile.localProfileFields = in.nextLong(0);
                remoteProfile.groupAdminFlags = in.nextLong(0);
                remoteProfile.privateProfile = false;
                if (remoteProfile.groupid > 0) {
                    remoteProfile.address = "";
                } else {
                    remoteProfile.groupAdmin = null;
                    remoteProfile.groupAdminFlags = 0;
                }

                if ((remoteProfile.flag & Profile.FLAG_SELFPROFILE) > 0) {
                    profileStore.setSelfProfile(remoteProfile);
                } else if ((remoteProfile.syncFlags & Profile.SYNCFLAG_DELETED) > 0) {
                    profileStore.deleteProfile(remoteProfile);
                } else {
                    profileStore.updateProfile(remoteProfile, false);
                }
                return 0;
            }

            if (JNIAPI.TYPE_PHONE_CONTACTS == type) {
                // The contacts manager applies the full-sync, listener and setSyncConfig rules.
                return syncPhoneContactsFromNative(in);
            }

            if (JNIAPI.TYPE_GROUP_EVENT == type) {
                groupManager.handleGroupEvent(in);
                return 0;
            }

            if (JNIAPI.TYPE_GROUP_ERROR == type) {
                GroupEventDispatcher.handleGroupError(in);
                return 0;
            }

            if (JNIAPI.TYPE_GROUP_PERMISSIONS == type) {
                GroupEventDispatcher.handlePermissions(in);
                return 0;
            }

            if (JNIAPI.TYPE_CONF_CALL == type) {
                String peer = GalvoliaUtils.byteToString(in.nextBytes());
                String message = GalvoliaUtils.byteToString(in.nextBytes());
                // Java evaluates arguments left to right, so the nextLong calls consume longs in
                // parameter order: confid, groupid, status, duration, value, role, flags, ts, then
                // countryCode.
                on_conf_call(in.nextLong(0), in.nextLong(0), (int) in.nextLong(0), in.nextLong(0), in.nextLong(0),
                        (int) in.nextLong(0), in.nextLong(0), in.nextLong(0), peer, message, (int) in.nextLong(0));
            }

            if (JNIAPI.TYPE_CONF_PARTICIPANT == type) {
                String phone = GalvoliaUtils.byteToString(in.nextBytes());
                String name = GalvoliaUtils.byteToString(in.nextBytes());
                // The three trailing longs fill flags, duration and ts, in that order.
                on_conf_participant(in.nextLong(0), in.nextLong(0), phone, name, in.nextLong(0), in.nextLong(0),
                        in.nextLong(0));
            }

            // The seventh long is read and discarded, as in handleCallNative.
            if (JNIAPI.TYPE_CALL == type) {
                String peer = GalvoliaUtils.byteToString(in.nextBytes());

                long callid = in.nextLong(0);
                long flags = in.nextLong(0);
                long status = in.nextLong(0);
                long ts = in.nextLong(0);
                long duration = in.nextLong(0);
                long value = in.nextLong(0);
                in.nextLong(0);
                on_call(callid, flags, (int) status, peer, ts, duration, value);
            }

            return 0;
        }

        public static Set getConnectionListenerSet() {
            return connectionListeners;
        }

        /**
         * The three online-status setters do nothing before init.
         */
        public static void setOnlineStatusPrivacy(int v) {
            if(null == api) return;
            api.set_onlinestatus_privacy(v);
        }

        public static void setOnlinestatusTarget(long a) {
            if(null == api) return;
            api.set_onlinestatus_target(a);
        }

        public static void setOnlineStatusMode(int flags) {
            if(null == api) return;
            api.set_onlinestatus_mode(flags);
        }

        public static boolean setAccessTokenFlag(boolean status) {
            appStarted = true;
            return true;
        }

        /**
         * Runs once; later calls return -1 until stop clears started. Order: InitListener(false),
         * the default database unless setDatabase or disableDatabase already ran, startup contact
         * read on a new thread, then the foreground hint, the native start and InitListener(true).
         * started is set before the native start, so lifecycle callbacks from then on reconnect.
         * Returns the native start result.
         */
        public static int start() {
            if (started)
                return -1;

            if (null != initListener)
                initListener.Galvolia_onInit(false);

            if(!databaseDisabled)
                setDatabase(null, 0);

            Runnable contactsReader = new Runnable() {
                @Override
                public void run() {
                    Galvolia.getNativeApiInstance().read_contact(null, 0, 0, Profile.FLAG_STARTUP);
                }
            };

            new Thread(contactsReader).start();

            started = true;

            int ret = -1;
            int force = (isAppInForeground() && false == DisplayHelper.isScreenLocked(appContext)) ? 1 : 0;
            api.foreground(force);

            ret = api.start();

            if (null != initListener)
                initListener.Galvolia_onInit(true);

            return ret;
        }

        /**
         * started is cleared before the native stop, so lifecycle callbacks stop reconnecting.
         * With raiseEvent, STATUS_SHUTDOWN goes through on_status to the connection listeners.
         */
        public static int stop(boolean raiseEvent) {
            started = false;
            int ret = api.stop();

            if (raiseEvent)
                on_status(STATUS_SHUTDOWN, 0, 0, null);

            return ret;
        }

        /**
         * Dropped when no read session has this id. The notification is posted through a new
         * Handler on the main Looper.
         */
        public static void on_sync(long rid, final int selection, long dir) {
            final GalvoliaReadSession rs = GalvoliaReadSession.getInstance(rid);
            if (null == rs)
                return;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    rs.notifySync(selection);
                }
            });
        }

        public static void on_key(String key, String value) {
        }

        /**
         * True only when native returns 0.
         */
        public static boolean resend(long mid) {
            return api.resend(mid) == 0;
        }

        public static int setBufferLen(int len, boolean enable) {
            return api.set_bufferlen(len, enable ? 1 : 0);
        }

        public static void setFileTestingDelay(int delay) {
            HttpUtils.setChunkDelayMs(delay);
        }

        /**
         * The object is kept in the helper, and only its numeric id travels in the Intent as a
         * long extra. A null intent or object does nothing. The two-argument getIntentObject
         * removes the object as it reads it.
         */
        public static void setIntentObject(Intent intent, Object o) {
            IntentObjectParcel helper = intentObjectHelper;
            if (null != intent && null != o) {
                long id = helper.storeObject(o);
                intent.putExtra(helper.intentExtraKey, id);
            }
        }

        public static Object getIntentObject(Intent intent, Class c) {
            return intentObjectHelper.extractFromIntent(intent, c, true);
        }

        public static Object getIntentObject(Intent intent, Class c, boolean remove) {
            return intentObjectHelper.extractFromIntent(intent, c, remove);
        }

        /**
         * Fetched from native only while the cached value is below -1, which holds at the start
         * (-100). Example: a first call that gets 300 stores it, and later calls return 300
         * without asking native.
         */
        public static int getMessageRetractionInterval() {
            if (retractionInterval < -1)
                retractionInterval = api.delete_policy(-1, -1);

            return (int) retractionInterval;
        }

        /**
         * The local value is stored before native accepts it; the native result is returned.
         */
        public static int setMessageRetractionInterval(long interval) {
            retractionInterval = interval;
            return api.delete_policy(interval, -1);
        }

        /**
         * Passes -1 as the interval and only the remote policy.
         */
        public static void setRemoteRetractionPolicy(long policy) {
            api.delete_policy(-1, policy);
        }

        public static String getUploadUrl() {
            return uploadUrl;
        }

        /**
         * Any upload URL containing "galvolia.com" uses the access token. Other URLs use the token
         * given to setUploadUrl.
         */
        public static String getUploadAuthToken() {
            if (uploadUrl.contains("galvolia.com"))
                return accessToken;

            return uploadAuthToken;
        }

        /**
         * Both values are stored locally before the native call; true only when native returns 0.
         */
        public static boolean setUploadUrl(String url, String authToken) {
            uploadUrl = url;
            uploadAuthToken = authToken;
            return api.set_uploadurl(url, authToken) == 0;
        }

        public static String version() {
            return "2.3.4";
        }

        public static void setLoginFlags(int flags) {
            api.set_loginflags(flags);
        }

        public static void setCallInterface(int flags, long info) {
            api.set_call_interface(flags, info);
        }

        public static void setCallProcessing(int event, int flags) {
            api.set_callprocessing(event, flags);
        }

        /**
         * Setting databaseDisabled makes later setDatabase calls return false and keeps start from
         * opening the default database; setAccessToken with an empty token clears it again.
         */
        public static void disableDatabase(String file, int flags) {
            databaseDisabled = true;
        }

        public static boolean setDatabase(String file) {
            return setDatabase(file, 0);
        }

        /**
         * The foreground flag is updated even before start, but listeners and the reconnect run
         * only after start. The reconnect uses flags 0.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public final void onMoveToBackground() {
            appInForeground = false;
            if (!started)
                return;

            notifyForegroundListeners();
            reconnectWithMode(0);
        }

        /**
         * The reconnect uses flags 1, which reconnectWithMode lowers to 0 while the screen is
         * locked.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public final void onMoveToForeground() {
            appInForeground = true;
            if (!started)
                return;

            notifyForegroundListeners();
            reconnectWithMode(1);
        }

        /**
         * The value is always stored, but it reaches native only once api exists and the library
         * is loaded.
         */
        @Override
        public final void onNetworkChanged(int connectivity, String name, int subtype, int metered) {
            networkConnectivity = connectivity;
            if (null != api && JNIAPI.isLibraryLoaded()) {
                api.set_network(connectivity, subtype, metered, 0);
            }
        }

        /**
         * On connect, the bound service is stored and handed the current Galvolia instance, which
         * may still be null. On disconnect, the binding is dropped and both references are
         * cleared.
         */
        public static final class GalvoliaServiceConnection implements ServiceConnection {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast holds only for a binder from GalvoliaService's LocalBinder.
                Galvolia.setService(((GalvoliaService.LocalBinder) binder).getService());
                Galvolia.getService().setApi(Galvolia.getInstanceRef());
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                if (null != Galvolia.getServiceConnection()) {
                    Galvolia.getRunContext().unbindService(Galvolia.getServiceConnection());
                }
                // Clears the stored connection whatever argument is passed.
                Galvolia.setServiceConnection(null);
                Galvolia.setService(null);
            }
        }

    }
