/*
 * Holds one message's content and sending options on the Java side and converts them to and from
 * JNIAPI.JniMessageBundle, the form the native layer exchanges. toBundle packs text, location,
 * bitmaps, content path and the public boolean options into two bitmasks, fileflags and
 * localflags; loadFromBundle reads a stored message back, rebuilding a GalvoliaFile and restoring
 * a few options from those masks. File-state queries all derive from file.transferMode, where 1
 * means upload required, 2 download required and 3 in progress. Custom key/value data lives in a
 * lazily created JSONObject. The send methods set the superclass enable switches before handing
 * the object to Galvolia, and the class acts as its own FileTransferListener for both content and
 * thumbnail transfers.
 */
package com.galvolia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

public class GalvoliaMessage extends GalvoliaMessageProperties implements Galvolia.FileTransferListener {

    /**
     * File type codes compared with file.type by isImage, isVideo and isAudio; isDocument treats
     * both TYPE_OTHER and TYPE_AUTO as a document.
     */
    public static final int TYPE_AUTO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_PROFILEIMAGE = 5;
    public static final int TYPE_PROFILETHUMBNAIL = 6;
    public static final int TYPE_OTHER = 10;
    public static final int TYPE_LOCATION = 200;
    public static final int TYPE_TEXT = 8;


    /**
     * Only SOURCE_THUMBNAIL is used in this class: replaceThumbnail(String) tags its download with
     * it, and the transfer callback acts only on transfers with that source.
     */
    public static final int SOURCE_MESSAGE = 0;
    public static final int SOURCE_PROFILE = 1;
    public static final int SOURCE_GROUPPROFILE = 2;
    public static final int SOURCE_THUMBNAIL = 3;
    public static final int SOURCE_CUSTOM = 100;
    public static final int SOURCE_UNKNOWN = 99;

    /**
     * Bits of the fileflags mask, which is separate from localflags, so a value such as 0x10 means
     * mature content here and a URL preview server option in the local set.
     */
    final protected static long matureContentFlag = 0x10;
    final protected static long noExtractThumbnailFlag = 0x20;
    final protected static long horizontalThumbnailFlag = 0x40;
    final protected static long verticalThumbnailFlag = 0x80;

    protected static final int defaultThumbnailSide = 1280;
    protected static final int defaultThumbnailPixels = 640 * 480;

    /**
     * Shared template for initDefaults; setDefaults stores the reference itself, so later edits to
     * that object change what every subsequent initDefaults call copies.
     */
    private static GalvoliaMessage defaults = null;

    private int state;

    public byte []data = null;
    public String title = null;
    public String subtitle = null;
    public String footer = null;
    public String message = null;

    private boolean locationSet = false;
    /**
     * The initial -720 lies outside any valid latitude or longitude; hasLocation goes by
     * locationSet, not by these values, while toBundle sends whatever they hold.
     */
    public double latitude = -720, longitude=-720;

    /**
     * contentBitmap and contentPath are kept exclusive: each setContent overload sets one and
     * clears the other.
     */
    private Bitmap contentBitmap = null;
    protected Bitmap thumbnail = null;
    protected byte[] thumbnailData = null;
    /**
     * Set from hasThumbnailFlag in loadFromBundle; getThumbnail then asks the native layer for the
     * bitmap on first use.
     */
    protected boolean thumbnailPending = false;
    private String contentPath = null;
    private int contentType = GalvoliaMessage.TYPE_AUTO;

    /**
     * Filled only by loadFromBundle. isUploadRequired, isDownloadRequired and
     * isFileTransferInProgress read file.transferMode after only the isRichMessage check, so they
     * rely on file being set for every rich message.
     */
    protected GalvoliaFile file = null;
    protected GalvoliaFileTransfer fileTransfer = null;
    /**
     * Start time of the last file transfer attempt; mayBeRetracted divides the same timestamp by
     * 1000 to get seconds, so the 3000 gap in startFileTransfer is three seconds.
     */
    private long lastTransferTime = 0;
    private GalvoliaMediaProperties mediaProperties = null;

    /**
     * Raw masks as loaded by loadFromBundle; toBundle does not read them and builds fresh masks
     * from the boolean fields instead.
     */
    protected long localFlags = 0;
    protected long fileFlags = 0;

    /**
     * Bits of the localflags mask. toBundle sets most from boolean fields, some inverted
     * (sendFileNameOffFlag, imageProcessingOffFlag, noThumbnailSendFlag are set when the option is
     * off); loadFromBundle reads hasThumbnailFlag and hasLocationFlag, and tempThumbnailFlag marks
     * the temporary thumbnail download.
     */
    final protected static long copyFilesFlag =                   0x01;
    final protected static long imageProcessingOffFlag =          0x02;
    final protected static long urlPreviewFlag =                  0x04;
    final protected static long extractUrlFlag =                  0x08;
    final protected static long urlPreviewServerFlag =            0x10;
    final protected static long urlPreviewCacheFlag =             0x40;
    final protected static long urlPreviewShareFlag =             0x80;
    final protected static long saveImageUrlFlag =                0x100;
    final protected static long saveVideoUrlFlag =                0x200;
    final protected static long saveAudioUrlFlag =                0x400;
    final protected static long saveAllFileUrlFlag =              0x800;
    final protected static long reservedFlagL =                   0x1000;
    final protected static long reservedFlagM =                   0x2000;
    final protected static long tempThumbnailFlag =               0x4000;
    final protected static long sendFileNameOffFlag =             0x8000;
    final protected static long hasThumbnailFlag =                0x10000;
    final protected static long hasLocationFlag =                 0x20000;;
    final protected static long reservedFlagR =                   0x40000;
    final protected static long reservedFlagS =                   0x80000;
    final protected static long emojifyFlag =                     0x100000;
    final protected static long noThumbnailSendFlag =             0x200000;
    final protected static long hqThumbnailFlag =                 0x400000;

    /**
     * Further fileflags bits; together with the four at the top of the class they make up
     * bundle.fileflags.
     */
    final protected static long openExternallyFlag =              0x01;
    final protected static long reservedFileFlagX =               0x02;
    final protected static long secureDownloadFlag =              0x04;
    final protected static long reservedFileFlagZ =               0x08;

    /**
     * With every option left at its default, toBundle ORs 0x04 + 0x08 + 0x40 + 0x100 + 0x200 +
     * 0x400 + 0x800 = 0xF4C into localflags and nothing into fileflags, since extractThumbnail,
     * sendFileName, imageProcessing and sendThumbnail only add a bit when false.
     */
    public boolean copyFiles = false;
    public boolean urlPreview = true;
    public boolean urlPreviewServer = false;
    public boolean urlPreviewCache = true;
    public boolean urlPreviewShare = false;
    public boolean extractUrlFromMessage = true;
    public boolean sendFileName = true;
    public boolean imageProcessing = true;
    public boolean sendThumbnail = true;
    public boolean extractThumbnail = true;
    public boolean sendHqThumbnail = false;
    public boolean horizontalThumbnail = false;
    public boolean verticalThumbnail = false;
    public boolean matureContent = false;
    public boolean emojify = false;
    public int contentRating = 0;

    public boolean saveImageUrl = true;
    public boolean saveVideoUrl = true;
    public boolean saveAudioUrl = true;
    public boolean saveAllFileUrl = true;
    public int thumbnailMaxSide = 0;
    public double thumbnailAspectRatio = 0;
    public long maxPreviewSize = 2*1000*1000;

    public int trackingProtectionLevel = 1;
    public long passthroughSize = 0;
    public long urlTransferSize = 0;
    public long urlPreviewExpiry = 0;

    public boolean secureDownload = false;
    public boolean openExternally = false;


    /**
     * When non-null and non-empty, send forwards these message ids instead of sending this
     * message's own content.
     */
    protected long[] forwardedIds = null;
    public boolean markForwarded = true;

    /**
     * Set by send and sendPresence before the send call; nothing in this class clears it, so
     * isSendPending refuses a second send through the same object.
     */
    protected boolean sent = false;
    protected boolean contentFromFile = false;
    private JSONObject customData = null;
    /**
     * Held weakly, so the attached object can be collected and getObject then returns null.
     */
    private WeakReference<Object> objectReference = null;
    private Context uiContext = null;

    public GalvoliaMessage() {

    }

    /**
     * Builds a new bundle from the current fields, passing the bitmaps, data array and
     * mediaProperties by reference. Flag bits are ORed into whatever masks the new bundle starts
     * with, so each call recomputes them from the booleans rather than from localFlags and
     * fileFlags.
     */
    public final JNIAPI.JniMessageBundle toBundle() {
        JNIAPI.JniMessageBundle bundle = new JNIAPI.JniMessageBundle();
        bundle.params = toJniParams(mid);
        bundle.data = data;
        bundle.title = title;
        bundle.subtitle = subtitle;
        bundle.message = message;
        bundle.footer = footer;
        bundle.lat = latitude;
        bundle.lon = longitude;
        bundle.tn = thumbnail;
        bundle.image = contentBitmap;
        // Requires mediaProperties.cropping to be non-null. The crop rect is written into the
        // caller's GalvoliaMediaProperties object itself, not a copy.
        if (null != mediaProperties) {
            GalvoliaMediaProperties.CropRect cr = mediaProperties.cropping;
            mediaProperties.cx = cr.cropX;
            mediaProperties.cy = cr.cropY;
            mediaProperties.cw= cr.cropW;
            mediaProperties.ch = cr.cropH;
            bundle.mediaProperties = mediaProperties;
        }


        // After any setContent call at most one of filepath and image is non-null.
        bundle.filepath = contentPath;
        bundle.filetype = contentType;
        // Custom values travel as JSON text; custom stays unset when no setter has run.
        if(null != customData) {
            bundle.custom = customData.toString();
        }

        //set file flags
        if(openExternally) bundle.fileflags |= openExternallyFlag;
        if(secureDownload) bundle.fileflags |= secureDownloadFlag;
        if(!extractThumbnail) bundle.fileflags |= noExtractThumbnailFlag;
        if(horizontalThumbnail) bundle.fileflags |= horizontalThumbnailFlag;
        if(verticalThumbnail) bundle.fileflags |= verticalThumbnailFlag;
        if(matureContent) bundle.fileflags |= matureContentFlag;

        // Local flags; the options whose bit means off are set when the boolean is false, so the
        // defaults add no bit for them.
        if(copyFiles) bundle.localflags |= copyFilesFlag;
        if(urlPreview) bundle.localflags |= urlPreviewFlag;
        if(urlPreviewServer) bundle.localflags |= urlPreviewServerFlag;
        if(urlPreviewCache) bundle.localflags |= urlPreviewCacheFlag;
        if(urlPreviewShare) bundle.localflags |= urlPreviewShareFlag;

        if(extractUrlFromMessage) bundle.localflags |= extractUrlFlag;
        if(!sendFileName) bundle.localflags |= sendFileNameOffFlag;
        if(!imageProcessing) bundle.localflags |= imageProcessingOffFlag;
        if(!sendThumbnail) bundle.localflags |= noThumbnailSendFlag;
        if(sendHqThumbnail) bundle.localflags |= hqThumbnailFlag;
        if(saveImageUrl) bundle.localflags |= saveImageUrlFlag;
        if(saveVideoUrl) bundle.localflags |= saveVideoUrlFlag;
        if(saveAudioUrl) bundle.localflags |= saveAudioUrlFlag;
        if(saveAllFileUrl) bundle.localflags |= saveAllFileUrlFlag;
        if(emojify) bundle.localflags |= emojifyFlag;

        // Numeric limits go across as they are; 0 for thumbnailMaxSide and thumbnailAspectRatio is
        // simply the field default.
        bundle.url_preview_expiry = urlPreviewExpiry;
        bundle.tnside = thumbnailMaxSide;
        bundle.maxaspect = thumbnailAspectRatio;
        bundle.passthrough_size = passthroughSize;
        bundle.url_transfer_size = urlTransferSize;
        return bundle;
    }

    /**
     * Hands the bitmap to the native layer for this message id and reports success when it returns
     * 0; the local thumbnail field is not changed.
     */
    public boolean replaceThumbnail(Bitmap thumbnail) {
        if(!isRichMessage() || null == thumbnail)
            return false;

        int r = Galvolia.getJniApi().update_thumbnail(mid, thumbnail, null);
        return (0 == r);
    }

    public void setContent(Bitmap image) {
        contentBitmap = image;
        contentPath = null;
    }

    /**
     * Replaces any earlier forward list with a single id.
     */
    public void setForwarded(long mid) {
        forwardedIds = new long[1];
        forwardedIds[0] = mid;
    }

    public GalvoliaMessage(long refid) {
        super(refid);
    }

    /**
     * Copies a stored message into this object. Params are applied first, and the rich/plain split
     * below is made after them.
     */
    public final synchronized void loadFromBundle(JNIAPI.JniMessageBundle jb) {

        updateParams(jb.params);

        // Plain messages keep only the raw bytes and their UTF-8 text; null data or a decoding
        // failure leaves message null, and rich fields, file and flags keep whatever an earlier
        // load set.
        if(!isRichMessage()) {
            data = jb.data;
            try {
                if (data == null)
                    message = null;
                else
                    message = new String(data, "UTF-8");
            } catch(Exception e) {
                message = null;
            }
            return;
        }

        data = null;//we do not store data for rich message
        title = jb.title;
        subtitle = jb.subtitle;
        message = jb.message;
        footer = jb.footer;

        localFlags = jb.localflags;
        fileFlags = jb.fileflags;

        // Without hasLocationFlag, latitude and longitude keep their previous values and only
        // locationSet becomes false.
        locationSet = ((localFlags & hasLocationFlag) > 0);
        if(locationSet) {
            latitude = jb.lat;
            longitude = jb.lon;
        }

        // New thumbnail bytes or the pending flag drop the cached bitmap so getThumbnail fetches
        // again; with neither, an earlier cached thumbnail stays.
        thumbnailPending = ((localFlags & hasThumbnailFlag) > 0);
        if(null != jb.tndata || thumbnailPending) {
            thumbnailData = jb.tndata;
            thumbnail = null;
        }

        // A fresh GalvoliaFile replaces the old one on every rich load, so references taken
        // earlier through getFile keep the old values.
        file = new GalvoliaFile();
		file.url = jb.fileurl;
        file.path = jb.filepath;
        file.name = jb.filename;
        file.mimeType = jb.mimetype;
        file.size = jb.filesize;
        file.flags = jb.fileflags;
        file.localflags = jb.localflags;
        file.type = jb.filetype;
        file.subtype = jb.filesubtype;
        file.source = jb.source;
		file.progress = jb.progress;
        file.transferMode = jb.transfer_mode;
        contentRating = jb.rating;

        // An empty string or unparsable JSON leaves the previous customData in place.
        if(!TextUtils.isEmpty(jb.custom)) {
            try {
                customData = new JSONObject(jb.custom);
            } catch (Exception e) {
            }
        }

        // Only these three options are restored from the masks; urlPreview and the other local
        // options keep their current values.
        openExternally = ((fileFlags & openExternallyFlag) > 0);
        secureDownload = ((fileFlags & secureDownloadFlag) > 0);

        matureContent = ((fileFlags & matureContentFlag) > 0);

        // Drops the transfer handle unless the core reports mode 3, so startFileTransfer's null
        // check does not block a later start.
        if(!isFileTransferInProgress())
            fileTransfer = null;
    }

    /**
     * Non-http targets go straight to the core; http and https URLs are downloaded first. Returns
     * true once the download is started, not once the thumbnail is replaced; the outcome arrives
     * in Galvolia_onFileTransferProgress.
     */
    public boolean replaceThumbnail(String url) {
        if(!isRichMessage() || TextUtils.isEmpty(url))
            return false;

        //if local path or not http/https url, just pass it to core
        if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
            int r = Galvolia.getJniApi().update_thumbnail(mid, null, url);
            return (0 == r);
        }

        // Keeps the extension of the URL for the temp file, falling back to png when none can be
        // found.
        String ext = Galvolia.getJniApi().file_extension(url);
        if(TextUtils.isEmpty(ext)) ext = "png";

        //If valid url, download and send via core
        GalvoliaFile mf = new GalvoliaFile();
        // Mode 2 is the same value isDownloadRequired() tests. The download lands in a temp file
        // and is handed to the core in Galvolia_onFileTransferProgress.
        mf.transferMode = 2;
        mf.url = url;
        mf.path = Galvolia.getJniApi().create_temp_file("m", ext);
        mf.source = SOURCE_THUMBNAIL;
        mf.localflags = tempThumbnailFlag;

        Galvolia.startFileTransfer(new GalvoliaFileTransfer(mf, 1, this));
        return true;
    }

    /**
     * Accepts a local path or an http/https URL; getFile later tells them apart by prefix.
     */
    public void setContent(String path) {
        contentBitmap = null;
        contentPath = path;
    }

    /**
     * Stores the array itself; an empty array makes send use the ordinary path.
     */
    public void setForwarded(long[] mids) {
        forwardedIds = mids;
    }

    /**
     * The superclass gets the params first, then loadFromBundle applies them again through
     * updateParams and reads the rest.
     */
    public GalvoliaMessage(JNIAPI.JniMessageBundle jb) {
        super(jb.params);
        loadFromBundle(jb);
    }

    public void setContent(URI uri) {
        setContent(uri.toString());
    }

    public GalvoliaMessage(GalvoliaDateTime date) {
        super(date);
    }

    public void setContent(URL url) {
        setContent(url.toString());
    }

    public GalvoliaMessage(GalvoliaProfile mp) {
        super(mp);
    }

    public GalvoliaMessage(String address) {
        super(address);
    }

    private GalvoliaMessage(String peer, long groupid, long flag, int origin) {
        super(peer, groupid, flag ,origin);
    }

    /**
     * True only for a message still in the outbox that has not yet been sent through this object.
     */
    private boolean isSendPending() {
        if(!isInOutbox())
            return false;

        if(sent) return false;
        return true;
    }

    private static void noop() {
        return;
    }

    /**
     * Lazily creates the JSON store that every setter writes into.
     */
    private synchronized void ensureCustomData() {
        if(null == customData)
            customData = new JSONObject();
    }

    /**
     * Passing null turns initDefaults into a no-op.
     */
    public static void setDefaults(GalvoliaMessage m) {
        defaults = m;
    }

    @Override
    public boolean Galvolia_onFileTransferProgress(GalvoliaFileTransfer fileTransfer) {
        if(!fileTransfer.inProgress) {
            if(SOURCE_THUMBNAIL == fileTransfer.source) {
                if(!fileTransfer.result) {
                    Galvolia.getJniApi().update_thumbnail(mid, null, null);
                    return true;
                }
                Galvolia.getJniApi().update_thumbnail(mid, null, fileTransfer.getPath());
                Galvolia.deleteFile(fileTransfer.getPath());
            }

        }
        return true;
    }

    /**
     * Copies only the date and timestamp; every other field has its default value.
     */
    public GalvoliaMessage cloneDate() {
        GalvoliaMessage m = new GalvoliaMessage(date);
        m.ts = ts;
        return m;
    }

    public boolean delete() {
        return (0 == Galvolia.deleteMessage(mid));
    }

    /**
     * Creates a new message for the profile that forwards this one; the caller still has to send
     * it.
     */
    public GalvoliaMessage forward(GalvoliaProfile p) {
        GalvoliaMessage m = p.newMessage();
        m.setForwarded(mid);
        return m;
    }

    /**
     * Returns the default when no custom data exists or the key is missing or cannot be read as a
     * boolean; org.json also accepts the strings "true" and "false".
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if(null == customData)
            return defaultValue;

        try{
            return customData.getBoolean(key);
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        if(null == customData)
            return defaultValue;

        try{
            return customData.getDouble(key);
        } catch (Exception e) {
        }

        return defaultValue;
    }

    /**
     * When content came from a file, describes contentPath: URLs fill url, local paths fill path
     * and size. File.length gives 0 for a missing file, and the int cast turns sizes over 2^31 - 1
     * bytes, such as 3 GB, negative. Otherwise the shared file object is returned only once
     * isFileReady holds.
     */
    public GalvoliaFile getFile() {
        GalvoliaFile f;

        if(contentFromFile) {
            if(null == contentPath)
                return null;

            f = new GalvoliaFile();
            f.type = contentType;
            if(contentPath.toLowerCase().startsWith("http://") ||
                    contentPath.toLowerCase().startsWith("https://") ) {
                f.url = contentPath;
            } else {
                f.path = contentPath;
                try {
                    File file = new File(f.path);
                    f.size = (int) file.length();
                } catch (Exception e) {
                }
            }

            return f;
        }

        if(!isFileReady()) return null;

        f = file;
        return f;
    }

    public String getFileName() {
        GalvoliaFile  f = file;
        return  f != null ? f.name : null;
    }

    public String getFilePath() {
        GalvoliaFile  f = file;
        return  (f != null && !TextUtils.isEmpty(f.path)) ? f.path : null;
    }

    /**
     * -1 means no file information is loaded.
     */
    public long getFileSize() {
        GalvoliaFile  f = file;
        return  f != null ? f.size : -1;
    }

    public int getFileType() {
        GalvoliaFile  f = file;
        return  f != null ? f.type : TYPE_AUTO;
    }

    /**
     * org.json converts numeric values, so a stored 3.7 comes back as 3 and the string "42" as 42.
     */
    public int getInt(String key, int defaultValue) {
        if(null == customData)
            return defaultValue;

        try{
            return customData.getInt(key);
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        if(null == customData)
            return defaultValue;

        try{
            return customData.getLong(key);
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public String getMimeType() {
        GalvoliaFile  f = file;
        return  f != null ? f.mimeType : null;
    }

    public Object getObject() {
        if(null == objectReference) return null;
        return objectReference.get();
    }

    /**
     * -1 whenever no transfer is running, even if file.progress holds a value.
     */
    public int getProgress() {
        if(!isFileTransferInProgress())
            return -1;

        return file.progress;
    }

    public GalvoliaMessage getRepliedToMessage() {
        if(!isReply()) return null;
        return Galvolia.getMessage(refid);
    }

    /**
     * org.json turns non-string values into text, so a stored int 5 comes back as "5".
     */
    public String getString(String key, String defaultValue) {
        if(null == customData)
            return defaultValue;

        try{
            return customData.getString(key);
        } catch (Exception e) {
        }

        return defaultValue;
    }

    /**
     * Fetches the bitmap from the native layer once and caches it. When that fails, the pending
     * flag and bytes are cleared, so hasThumbnail turns false and later calls do not retry.
     */
    public Bitmap getThumbnail() {
        if(isDeleted()) return null;

        if(null != thumbnail) return thumbnail;

        if(thumbnailPending || null != thumbnailData) {
            thumbnail = Galvolia.getJniApi().get_thumbnail(mid, thumbnailData, null);
            if (null == thumbnail) {
                thumbnailPending = false;
                thumbnailData = null;
            }
        }

        return thumbnail;
    }

    public Context getUiContext() {
        return uiContext;
    }

    public boolean hasAudio() {
        return (hasFile() && isAudio());
    }

    public boolean hasDocument() {
        return (hasFile() && isDocument());
    }

    /**
     * Requires both a local path and a URL, so a file known only by one of them does not count.
     */
    public boolean hasFile() {
        if(isDeleted())
            return false;

        return (null != file && !TextUtils.isEmpty(file.path) && !TextUtils.isEmpty(file.url));
    }

    public boolean hasImage() {
        return (hasFile() && isImage());
    }

    public boolean hasLocation() {
        if(isDeleted())
            return false;

        return locationSet;
    }

    public boolean hasThumbnail() {
        if(isDeleted())
            return false;

        // Counts pending or undecoded thumbnails, so this can be true while getThumbnail still
        // returns null.
        return (null != thumbnail || null != thumbnailData || thumbnailPending);
    }

    public boolean hasVideo() {
        return (hasFile() && isVideo());
    }

    /**
     * Copies text and options from the shared template. customData, content, forwarded ids and
     * locationSet are not copied, so copied coordinates do not by themselves make hasLocation
     * true.
     */
    public void initDefaults() {
        if(null == defaults)
            return;

        GalvoliaMessage d = defaults;
        this.expiry = d.expiry;
        this.type = d.type;
        this.title = d.title;
        this.subtitle = d.subtitle;
        this.footer = d.footer;
        this.message = d.message;
        this.copyFiles = d.copyFiles;
        this.urlPreview = d.urlPreview;
        this.urlPreviewServer = d.urlPreviewServer;
        this.urlPreviewCache = d.urlPreviewCache;
        this.urlPreviewShare = d.urlPreviewShare;
        this.urlPreviewExpiry = d.urlPreviewExpiry;
        this.extractUrlFromMessage = d.extractUrlFromMessage;
        this.sendFileName = d.sendFileName;
        this.imageProcessing = d.imageProcessing;
        this.sendThumbnail = d.sendThumbnail;
        this.extractThumbnail = d.extractThumbnail;
        this.sendHqThumbnail = d.sendHqThumbnail;
        this.horizontalThumbnail = d.horizontalThumbnail;
        this.verticalThumbnail = d.verticalThumbnail;
        this.matureContent = d.matureContent;
        this.emojify = d.emojify;
        this.contentRating = d.contentRating;
        this.saveImageUrl = d.saveImageUrl;
        this.saveVideoUrl = d.saveVideoUrl;
        this.saveAudioUrl = d.saveAudioUrl;
        this.saveAllFileUrl = d.saveAllFileUrl;
        this.thumbnailMaxSide = d.thumbnailMaxSide;
        this.thumbnailAspectRatio = d.thumbnailAspectRatio;
        this.maxPreviewSize = d.maxPreviewSize;
        this.trackingProtectionLevel = d.trackingProtectionLevel;
        this.passthroughSize = d.passthroughSize;
        this.urlTransferSize = d.urlTransferSize;
        this.secureDownload = d.secureDownload;
        this.openExternally = d.openExternally;
        this.latitude = d.latitude;
        this.longitude = d.longitude;
    }

    public boolean isAudio() {
        return (null != file && file.type == TYPE_AUDIO);
    }

    public boolean isDocument() {
        return (null != file && (file.type == TYPE_OTHER || file.type == TYPE_AUTO));
    }

    /**
     * Mode 2 is also the mode replaceThumbnail(String) gives its download file.
     */
    public boolean isDownloadRequired() {
        if(!isRichMessage())
            return false;
        return (file.transferMode == 2);
    }

    /**
     * Unlike isFileReady, reports pending only when the file has a path or URL and is either
     * mid-transfer, awaiting one, failed, or still lacks one of path and URL.
     */
    public boolean isFilePending() {
        if(!isRichMessage())
            return false;

        if(null != file && (!TextUtils.isEmpty(file.path) || !TextUtils.isEmpty(file.url))) {
            if(isFileTransferRequired()) return true;
            if(isFileTransferInProgress()) return true;
            if(isFileTransferFailed()) return true;
            if(!hasFile()) return true;
        }

        return false;
    }

    public boolean isFileReady() {
        if(!isRichMessage())
            return false;

        if(isFileTransferRequired()) return false;
        if(isFileTransferInProgress()) return false;
        if(isFileTransferFailed()) return false;
        return hasFile();
    }

    public boolean isFileTransferInProgress() {
        if(!isRichMessage())
            return false;
        return (file.transferMode == 3);
    }

    /**
     * Deleted messages never need a transfer; otherwise mode 1 or 2 does.
     */
    public boolean isFileTransferRequired() {
        if(isDeleted())
            return false;

        return (isUploadRequired() || isDownloadRequired());
    }

    public boolean isImage() {
        return (null != file && file.type == TYPE_IMAGE);
    }

    public boolean isMatureContent() {
        return this.matureContent;
    }

    public boolean isUploadRequired() {
        if(!isRichMessage())
            return false;

        return (file.transferMode == 1);
    }

    public boolean isVideo() {
        return (null != file && file.type == TYPE_VIDEO);
    }

    /**
     * Age is measured in whole seconds by integer division, so a message sent 599999 ms ago counts
     * as 599 s against the retraction interval.
     */
    public boolean mayBeRetracted() {
        return (getStatus() <= Galvolia.MSGSTATUS_READ && !isDeleted() &&
                ((Galvolia.getTimestamp()-ts)/1000 <= Galvolia.getMessageRetractionInterval()));
    }

    public boolean mayExit() {
        return false;
    }

    public boolean recall() {
        return(0 == Galvolia.deleteMessage(mid, true));
    }

    public boolean replaceThumbnailWithLocation(int skin, String apikey) {
        if(!hasLocation())
            return false;
        String url = Galvolia.getJniApi().get_mapimage_url(latitude, longitude, skin, apikey);
        if(TextUtils.isEmpty(url)) return false;

        replaceThumbnail(url);
        return true;

    }

    /**
     * Only outgoing messages in failed state can be resent; everything else returns false without
     * a call.
     */
    public boolean resend() {
        if(!isIncoming() && isFailed()) {
            return Galvolia.resend(mid);
        }
        return false;
    }

    /**
     * Turns custom mode on and presence off; it neither checks nor sets sent, so it can be called
     * repeatedly.
     */
    public int save() {
        enableCustom(true);
        enablePresence(false);
        return Galvolia.sendMessage(this);
    }

    /**
     * The enable switches are set before the pending check, so they change even when the send is
     * refused with -1. sent is set before the call, so even a failing send cannot be repeated
     * through this object.
     */
    public int send() {
        enableModify(false);
        enablePresence(false);
        enableCustom(false);

        if (!isSendPending())
            return -1;

        sent = true;
        if(null == forwardedIds || forwardedIds.length <= 0) {
            return Galvolia.sendMessage(this);
        }

        return Galvolia.forwardMessages(this, mid, forwardedIds, markForwarded);
    }

    /**
     * Same one-time rule as send, but with presence on and forwarding not considered.
     */
    public int sendPresence() {
        if (!isSendPending())
            return -1;

        sent = true;
        enablePresence(true);

        enableModify(false);
        enableCustom(false);

        return Galvolia.sendMessage(this);
    }

    /**
     * No outbox or sent check here; only the message text is passed along with the id.
     */
    public int sendToWebhook() {
        enablePresence(false);

        enableModify(false);
        enableCustom(false);

        return Galvolia.sendWebhook(this, mid, message);
    }

    /**
     * Modify mode on; no pending check, so an already sent message can be updated any number of
     * times.
     */
    public int sendUpdate() {
        enableModify(true);

        enablePresence(false);
        enableCustom(false);

        return Galvolia.sendMessage(this);
    }

    public void setBoolean(String key, boolean value) {
        ensureCustomData();
        try{
            customData.put(key, value);
        } catch (Exception e) {
        }
    }

    public void setContentType(int type) {
        contentType = type;
    }

    public void setDouble(String key, double value) {
        ensureCustomData();
        try{
            customData.put(key, value);
        } catch (Exception e) {
        }
    }

    public void setImageContent(Bitmap image) {
        setContent(image);
    }

    public void setInt(String key, int value) {
        ensureCustomData();
        try{
            customData.put(key, value);
        } catch (Exception e) {
        }

    }

    public void setLong(String key, long value) {
        ensureCustomData();
        try{
            customData.put(key, value);
        } catch (Exception e) {
        }
    }

    public void setMediaProperties(GalvoliaMediaProperties mp) {
        mediaProperties = mp;
    }

    public void setObject(Object o) {
        objectReference = new WeakReference<Object>(o);
    }

    /**
     * A null or empty value is ignored, leaving any earlier value for the key in place, though
     * customData is still created.
     */
    public void setString(String key, String value) {
        ensureCustomData();
        if(TextUtils.isEmpty(value)) return;
        try{
            customData.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Local only; the bitmap reaches the core through toBundle.
     */
    public void setThumbnail(Bitmap tn) {
        thumbnail = tn;
    }

    public void setUiContext(Context uiContext) {
        this.uiContext = uiContext;
    }

    /**
     * Refuses when no transfer is needed, one is running, a handle is still held, or the last
     * attempt was under 3000 ms ago. The time is recorded before starting, so a failed attempt at
     * 10000 also blocks one at 12000, while 13000 is allowed.
     */
    public synchronized boolean startFileTransfer(int fileTransferMode)
    {
        boolean r = false;
        if(!isRichMessage())
            return r;

        if(!isFileTransferRequired() || isFileTransferInProgress())
            return false;

        if(null != fileTransfer) {
            return false;
        }

        long now = Galvolia.getTimestamp();
        long diff = now-lastTransferTime;
        if(diff < 3000)
            return false;

        lastTransferTime = Galvolia.getTimestamp();
        fileTransfer = new GalvoliaFileTransfer(this, fileTransferMode, this);
        if(!Galvolia.startFileTransfer(fileTransfer)) {
            fileTransfer = null;
            return r;
        }

        return true;
    }

    /**
     * The handle is cleared whatever the native stop returns.
     */
    public synchronized boolean stopFileTransfer()
    {
        if(null == fileTransfer)
            return false;

        boolean r = Galvolia.stopFileTransferNative(fileTransfer);
        fileTransfer = null;
        return r;
    }

    /**
     * Returns false in every case; callers read the new state through isFileTransferInProgress.
     */
    public boolean toggleFileTransfer(int filetransferMode)
    {
        if(isFileTransferInProgress()) {
            stopFileTransfer();
        } else {
            startFileTransfer(filetransferMode);
        }

        return false;
    }

    /**
     * Only the message id identifies what is marked unread.
     */
    public void unread() {
        Galvolia.getJniApi().unread(null, 0, mid);
    }

    public boolean wipe() {
        return (0 == Galvolia.wipeMessage(mid));
    }

    public boolean wipeAndRecall() {
        return (0 == Galvolia.wipeAndRecallMessage(mid));
    }
}
