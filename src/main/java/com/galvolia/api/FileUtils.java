/*
 * Static helpers that turn paths into URIs, launch viewer intents for links, files and map
 * locations, and copy, move, read and write files. From Android N on, file URIs are FileProvider
 * content URIs under GalvoliaFileProvider's authority, and both getFileUri and launchFile build
 * them this way. Some file work goes through Galvolia.getNativeApi(). Most failures are swallowed
 * and show only as false, null or no action.
 */
package com.galvolia.api;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileUtils {
    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
            return uri;
        }

        uri = FileProvider.getUriForFile(context, GalvoliaFileProvider.getAuthority(), file);

        return uri;
    }



    public static void openUrl(Context context, String url) {

        if(null == context)
            return;

        if(TextUtils.isEmpty(url))
            return;

        if (!url.startsWith("http://") && !url.startsWith("https://"))
            return;

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static void scanMediaFile(Context context, String path) {
        try {
            // Null MIME types let the scanner infer them. No callback is registered, and any
            // exception is ignored.
            MediaScannerConnection.scanFile(context,new String[]{ path}, null, null);
        } catch (Exception e) {

        }

    }


    private static <T> T getReferent(WeakReference<T> reference) {
        return reference == null ? null : reference.get();
    }

    public static boolean isUiThread() {
        return (Looper.getMainLooper().isCurrentThread());
    }

    /**
     * True when the two share a set bit: value 6 (0110) with flag 2 gives 2, which is true, while
     * flag 9 (1001) gives 0, which is false.
     */
    public static boolean hasFlag(long value, long flag) {
        return ((value & flag) > 0);
    }


    /**
     * With location "/sdcard", subfolder "pics" and no date folder, the result is "pics/" plus
     * getBasename(filename). When returnFullPath is true it is prefixed with "/sdcard/". subfolder
     * must be non-null.
     */
    private static String buildFilePath(String location, String subfolder, String filename, boolean dateSubFolder,
                                         boolean returnFullPath) {

        String path;

        Date date = new Date();
        SimpleDateFormat mediaformat;

        String root = location;
        if (!root.endsWith("/")) root += "/";

        if (subfolder.isEmpty()) {
            subfolder = "";
        } else if (!subfolder.endsWith("/"))
            subfolder += "/";

        String monthly = "";

        if (dateSubFolder) {
            DateFormat monthlyformat = new SimpleDateFormat("yyyyMM/");
            monthly = monthlyformat.format(date);
            // The month folder is created on disk even when only the relative path is returned.
            ensureDir(root + subfolder + monthly);

            mediaformat = new SimpleDateFormat("ddHHmmss");
        }
        else mediaformat = new SimpleDateFormat("yyyyMMddHHmmss");

        String sourcefiletitle = subfolder + monthly + getBasename(filename);

        if (returnFullPath) {
            path = root + sourcefiletitle;
            return path;
        }

        return sourcefiletitle;
    }



    /**
     * The name is subfolder, optional month folder, prefix ext, timestamp, then "." and extension.
     * With ext "IMG_", extension "jpg" and no date folder it is "pics/IMG_" + 14 timestamp digits
     * + ".jpg". If that file exists, a suffix such as "-37", then "-38" and so on, is tried before
     * the dot.
     */
    private static String createUniqueFilePath(String location, String subfolder, String ext, String extension,
                                              boolean dateSubFolder, boolean returnFullPath) {
        String path;

        Date date = new Date();
        SimpleDateFormat mediaformat;

        String root = location;
        if (!root.endsWith("/")) root += "/";

        if (subfolder.isEmpty()) {
            subfolder = "";
        } else if (!subfolder.endsWith("/"))
            subfolder += "/";

        String monthly = "";

        if (dateSubFolder) {
            DateFormat monthlyformat = new SimpleDateFormat("yyyyMM/");
            monthly = monthlyformat.format(date);
            ensureDir(root + subfolder + monthly);

            mediaformat = new SimpleDateFormat("ddHHmmss");
        }
        else mediaformat = new SimpleDateFormat("yyyyMMddHHmmss");

        String sourcefiletitle = subfolder + monthly;
        sourcefiletitle += ext + mediaformat.format(date);
        String newfile;
        String suffix = "";
        // The starting suffix number is 0 to 99 and rises by one for each name already taken.
        int index = (int) (Math.random() * 100);

        while (true) {
            newfile = sourcefiletitle + suffix + "." + extension;

            path = root + newfile;

            File file = new File(path);
            if (!file.exists())
                break;

            suffix = "-" + String.valueOf(index);
            index++;
        }

        if (returnFullPath)
            return path;

        return newfile;


    }

    public static void launchFile(Context context, String filePath) {
        if(null == context)
            return;

        if(TextUtils.isEmpty(filePath))
            return;

        File file = new File(filePath);

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = file.getName();
        if(TextUtils.isEmpty(ext)) {
            ext = "";
        }

        else {
            // The extension is the text after the last dot once everything from the last '#', and
            // then from the last '?', is cut off. For example, "clip.mp4#t=5" gives "mp4" and
            // "a.tar.gz" gives "gz". A mark at index 0 is kept because the test is > 0.
            int hash = ext.lastIndexOf('#');
            if(hash > 0)
                ext = ext.substring(0, hash);

            hash = ext.lastIndexOf('?');
            if(hash > 0)
                ext = ext.substring(0, hash);

            if(TextUtils.isEmpty(ext))
                ext = "";
            else {
                int dot = ext.lastIndexOf('.');
                if (dot < 0) {
                    ext = "";
                } else {
                    ext = ext.substring(dot + 1);
                }
            }
        }
        if(TextUtils.isEmpty(ext)) {
            ext = "";
        }

        String mime_type = mime.getMimeTypeFromExtension(ext);
        if(null == mime_type)
            mime_type = "*/*";

        Intent in=new Intent(Intent.ACTION_VIEW);

        Uri uri = null;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {

                uri = FileProvider.getUriForFile(context, GalvoliaFileProvider.getAuthority(), file);
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            if(null == uri)
                return;

            in.setDataAndType(uri, mime_type);
            context.startActivity(in);
        }
        catch (Exception e) {
            Galvolia.log("launchFile Exception: " + e);
        }
    }

    /**
     * Errors are swallowed. copyRecursive deletes each source file once copied, so this acts as a
     * move; a failed copy ends it and keeps that source.
     */
    private static void copyPath(String src, String dst, boolean recursive) {

        File srcDir = new File(src);
        File dstDir = new File(dst);

        try {
            copyRecursive(srcDir, dstDir, recursive);
        } catch (Exception e) {
            e.toString();
        }
    }

    public static boolean copyFile(String src, String dest) {
        return (0 == ((Galvolia.getNativeApi()).file_copy(src, dest)));
    }

    /**
     * Returns false when the source is missing. When the destination exists and is newer, the
     * source is deleted and false returned, so only the newer file remains: a destination modified
     * at 2000 ms beats a source at 1000 ms. Otherwise File.renameTo decides the result.
     */
    private static boolean renameFile(String src, String dest) {
        File file = new File(src);
        if(!file.exists())
            return false;



        File renameTo = new File(dest);
        if(renameTo.exists()) {
            if(renameTo.lastModified() > file.lastModified()) {
                deleteFile(src);
                return false;
            }
        }

        return file.renameTo(renameTo);
    }

    public static void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            // The boolean from delete is not checked. A null path makes the File constructor throw
            // NullPointerException, which the catch absorbs.
            file.delete();
        } catch (Exception e) {

        }
    }

    /**
     * The array is sized from File.length, which is 0 for a missing file, so missing and empty
     * files both give null. A read error also gives null. The file is deleted only after a
     * successful read.
     */
    private static byte[] readFile(String absoluteFilePath, boolean delete) {
        File file = new File(absoluteFilePath);
        int len = (int) file.length();
        if(0 == len) {
            return null;
        }

        byte[] bytes = new byte[len];

        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
            buf.read(bytes, 0, bytes.length);
        } catch (Exception e) {
            String line = e.getMessage();
            return null;
        }

        if(delete) {
            try {
                file.delete();
            } catch (Exception e) {

            }
        }

        return bytes;
    }

    /**
     * With overwrite false, an existing dst gives false at once. With overwrite true, dst is
     * deleted before src is checked, so a missing src still leaves dst removed and returns false.
     */
    public static boolean moveFile(String src, String dst, boolean overwrite) {
        File outfile = new File(dst);
        if(outfile.exists()) {
            if(!overwrite)
                return false;
            deleteFile(dst);
        }

        File infile = new File(src);
        if(!infile.exists())
            return false;

        return infile.renameTo(outfile);
    }

    public static boolean writeBytes(String path, byte[] bytes) {
        return ((Galvolia.getNativeApi()).file_write(path, bytes) >= 0);
    }

    /**
     * The path is root + separator + fname, or fname alone when root is null. Without overwrite an
     * existing file gives false; otherwise the file is truncated and rewritten. Null bytes still
     * create the file and return true, and any exception returns false.
     */
    public static boolean writeFile(String root, String fname, byte[] bytes, boolean overwrite) {
        String filePath = fname;

        if (null != root)
            filePath = root + File.separator + fname;

        File file = new File(filePath);
        if (!overwrite) {
            if (file.exists())
                return false;
        }

        try {
            file.createNewFile();

            if (file.exists() && (null != bytes)) {
                try (OutputStream fo = new FileOutputStream(file, false)) {
                    fo.write(bytes);
                    fo.flush();
                }
            }

        } catch (Exception ignored) {
            return false;
        }

        return true;
    }

    public static boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    /**
     * Also true when the path exists as a plain file; mkdirs creates any missing parents.
     */
    public static boolean ensureDir(String pathName) {
        File dir = new File(pathName);

        if (dir.exists())
            return true;

        try {
            if (dir.mkdirs())
                return true;
        } catch (Exception e) {

        }

        return false;
    }

    public static String getBasename(String path) {
        return (Galvolia.getNativeApi().file_basename(path, 0));
    }

    private static String getFileName(String path) {
        return (Galvolia.getNativeApi().file_basename(path, 1));
    }

    private static String getExtension(String path) {
        return (Galvolia.getNativeApi().file_extension(path));
    }

    private static String extractExtension(String path) {
        String ext = path;
        if (TextUtils.isEmpty(ext)) {
            ext = "";
        } else {
            int hash = ext.lastIndexOf('#');
            if (hash > 0)
                ext = ext.substring(0, hash);

            hash = ext.lastIndexOf('?');
            if (hash > 0)
                ext = ext.substring(0, hash);

            if (TextUtils.isEmpty(ext))
                ext = "";
            else {
                int dot = ext.lastIndexOf('.');
                if (dot < 0) {
                    ext = "";
                } else {
                    ext = ext.substring(dot + 1);
                }
            }
        }

        if (TextUtils.isEmpty(ext))
            ext = "";

        return ext;

    }

    public static void openLocation(Context context, GalvoliaMessage msg) {
        if(null == context) return;
        if(!msg.hasLocation()) return;

        String uri = "geo:" + msg.latitude + "," + msg.longitude;
        String loc = msg.latitude + "," + msg.longitude;
        if(null != msg.title)
            loc += "(" + msg.title + ")";

        // For latitude 1.5, longitude -2.25 and title "Home" the URI is
        // "geo:1.5,-2.25?q=1.5%2C-2.25(Home)&z=15", since Uri.encode escapes the comma but leaves
        // parentheses. msg must be non-null.
        String uri2 = uri+"?q="+Uri.encode(loc)+"&z=15";
        Uri loc2 = Uri.parse(uri2);
        Intent intent = new Intent(Intent.ACTION_VIEW, loc2);
        context.startActivity(intent);
    }

    /**
     * Each byte becomes two uppercase hex digits, high half first, so {0x0A, (byte)0xFF} gives
     * "0AFF".
     */
    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static boolean classExists(String name) {

        try {
            // Class.forName also initializes the class. Only ClassNotFoundException becomes false;
            // other errors propagate.
            Class.forName(name);

        }
        catch (ClassNotFoundException e) {
           return false;
        }

        return true;
    }

    /**
     * Shows a long toast at once and starts a 15-second timer ticking about every 2 seconds, each
     * tick re-showing the text through the main handler. Toast.makeText needs a thread with a
     * Looper.
     */
    public static void showToast(Context context, String text, int duration) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);

        final Handler handler = Galvolia.getMainHandler();
        CountDownTimer timer = new ToastCountdownTimer(15000, 2000, handler, toast, context, text);
        toast.show();
        timer.start();
    }

    // Moves src to dst, descending into directories; the source file is deleted after copying,
    // and a failed copy is thrown before that, so the source is kept
    private static void copyRecursive(File src, File dst, boolean copydir) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) {
                throw new IOException("Cannot create dir " + dst.getAbsolutePath());
            }

            String[] files = src.list();
            if(null == files)
                return;

            for (int i = 0; i < files.length; i++) {
                copyRecursive(new File(src, files[i]), new File(dst, files[i]), copydir);
            }
            // Only files are deleted after copying, so moved source directories remain as empty
            // folders.
            return;
        }
        File parent = dst.getParentFile();
        if (parent != null) {
            if (!parent.exists() && !parent.mkdirs()) {
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
            }
        }

        // Copies in 1 KB chunks. FileOutputStream truncates an existing destination, and both
        // streams close before the source is deleted.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }

        try {
                src.delete();
        } catch (Exception e) {

        }
    }

    private static String getMimeType(String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));

        return type;

    }

    private static String getExtensionFromMime(String mime) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime.toLowerCase(Locale.US));
        return extension;
    }

    /**
     * Returns a uniform value from start to end inclusive: start 5 and end 7 scale [0,1) to [5,8),
     * and flooring gives 5, 6 or 7.
     */
    public static long randomLong(long start, long end) {
        long v = (long)Math.floor(Math.random() * (end-start+1) + start);
        return v;
    }

}
