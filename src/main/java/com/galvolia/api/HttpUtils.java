/*
 * Moves data over HttpURLConnection: resumable file downloads with retries and percentage
 * progress, multipart uploads of a file or a byte array with form fields, form-encoded posts, and
 * URL checks. downloadWithRetry wraps downloadFile in a ProgressTracker that remembers the last
 * byte position, so each retry resumes with a Range header. Downloads go into a ".inprogress" file
 * that is renamed once complete. uploadFile and postMultipart write bodies around one fixed
 * boundary, and uploadFile lets a ProgressListener cancel. All calls share the static chunkDelayMs
 * pause and the sslConfigured flag.
 */
package com.galvolia.api;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpUtils {
    public static String TAG = "HttpUtils";

    /**
     * These bound the copy buffer used by downloads and uploads. The size picked is one hundredth
     * of the transfer, clamped to this range.
     */
    private static final int minChunkSize = (8 * 1024); // 8KB
    private static final int maxChunkSize = (64 * 1024); // 64KB
    /**
     * Pause in milliseconds after each chunk in downloadFile and uploadFile. The default of zero
     * means no pause.
     */
    private static int chunkDelayMs = 0;

    /**
     * Progress callback for HTTP operations.
     */
    public interface ProgressListener {
        /**
         * Called when transfer progress is updated.
         *
         * @param context  user context object
         * @param progress progress percentage (-1 to 100)
         * @param message  message associated with the progress
         * @return true to continue transfer, false to cancel
         */
        boolean on_http_progress(Object context, int progress, String message);
    }

    /**
     * Carries a download's position between attempts: downloadFile reports byte counts through
     * update, and downloadWithRetry reads getProgress as the offset to resume from.
     */
    public interface ProgressTracker {
        int getProgress();

        boolean update(Object context, int current, int total, String message);

        String getMessage();
    }

    // Multipart upload constants
    static final String LINE_END = "\r\n";
    static final String TWO_HYPHENS = "--";
    /**
     * Must match the boundary named in the Content-Type header of uploadFile and postMultipart.
     */
    static final String BOUNDARY = "*****";

    // set once the SSL socket factory has been installed
    static boolean sslConfigured = false;
    static int readTimeout = 10000;
    static int connectTimeout = 30000;


    /**
     * Calls downloadFile up to retries times, each attempt resuming from the tracker's last
     * position. It stops early on a positive size or when Galvolia reports no connectivity, and
     * otherwise waits one second between attempts. It returns the file size, or -1 after sending
     * -1 to the listener. With retries of 0 the loop never runs and 0 is returned with no
     * callback.
     */
    private static int downloadWithRetry(final Object ctx, String url, String filepath, int retries, final HttpUtils.ProgressListener listener) {

        ProgressTracker tracker = new ProgressTracker() {
            public int progress = 0;
            public String message = null;
            public final int getProgress(){return progress;};
            public final String getMessage() {return message;};
            public final boolean update(Object context, int current, int total, String message) {

                // Only positive counts move the offset, so a report of zero never resets a resume
                // position.
                if(current > 0)
                    progress = current;

                this.message = message;

                // Only reports where both counts are positive reach the listener; 300 of 1200
                // bytes gives 25. The long multiply keeps current * 100 from overflowing int past
                // about 21 million bytes. The listener's return value is not read here, so it
                // cannot cancel a download.
                if(listener == null || current <=0 || total <= 0) return true;

                listener.on_http_progress(context, (int) ((current * 100L) / total), message);

               return true;
            }
        };

        int progress = 0;
        while (retries > 0) {
            retries--;
            try {
                // Passing the last position makes a retry send a Range header and append to the
                // partial file.
                progress = downloadFile(ctx, url, filepath, tracker.getProgress(), tracker);
                // A result of 0, an empty body, is treated like a failure and retried. A
                // disconnected network ends the loop at once.
                if(progress > 0 || Galvolia.CONNECTIVITY_DISCONNECTED == Galvolia.getNetworkConnectivity())
                    break;

                Thread.sleep(1000);
            } catch(Exception e) {
                // downloadFile catches its own exceptions, so this covers an interrupted sleep or
                // the connectivity check. The loop goes on with the remaining retries.
                progress = -1; // Exception means failure, try again
            }
        }

        // A final result of 0 is returned as it is, without the -1 callback.
        if(progress < 0 && listener != null){
           listener.on_http_progress(ctx, -1, null);
            return -1;
        }

        return progress;
    }

    /**
     * Each field opens with its own boundary, and its value is URL-encoded; the part that follows
     * closes the body. A null Bundle gives an empty string; a value that fails to encode, null
     * included, is left empty.
     */
    private static String buildMultipartBody(Bundle data) {
        String body = "";

        if (data == null) {
            return "";
        }

        // Parts follow the Bundle's key order.
        for (String key : data.keySet()) {
            Object parameter = data.get(key);

            // first build the start boundary
            body = body + TWO_HYPHENS + BOUNDARY + LINE_END;

            body = body + "Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END + LINE_END;

            try {
                // URL-encoding keeps the value ASCII, so its char count equals the bytes
                // writeBytes sends, which uploadFile needs for its fixed length. For example, a
                // b&c becomes a+b%26c.
                body += URLEncoder.encode(parameter.toString(), "UTF-8");
            } catch (Exception e){}

            body = body + LINE_END;
        }

        return body;
    }

    /**
     * Performs one GET into filename + ".inprogress" and then renames that file to filename. When
     * resumeFromBytes > 0 it asks for the rest through Range, and appends only on a 206 reply
     * whose offset matches the partial file's length. It returns the final byte count, or -1 on
     * another status, an offset mismatch or any exception. An empty filename is taken from
     * Content-Disposition or from the URL's last segment.
     */
    private static int downloadFile(Object ctx, String url, String filename, int resumeFromBytes, ProgressTracker tracker)
    {
        int status = -1;
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            // Installs the TLS factory on first use; later calls return at once.
            configureSsl(null);
            URL connectUrl = new URL(url);
            httpConn = (HttpURLConnection) connectUrl.openConnection();
            httpConn.setUseCaches(false);
            httpConn.setReadTimeout(30000);
            httpConn.setConnectTimeout(15000);

            // Set range header for resume
            if(resumeFromBytes > 0)
                httpConn.setRequestProperty("Range", "bytes=" + resumeFromBytes + "-");

            int responseCode = httpConn.getResponseCode();
            // Any other status ends the attempt with -1 and leaves the partial file untouched.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                httpConn.disconnect();
                return status;
            }

            if(resumeFromBytes > 0 && responseCode == HttpURLConnection.HTTP_OK) {
                // Server doesn't support range, start from beginning
                resumeFromBytes = 0;
            }
            // This is -1 when the server sends no length. totalSize then stays below every
            // position, so no intermediate progress is reported and the buffer uses the minimum
            // size.
            int contentLength = httpConn.getContentLength();
            String fileName = "";
            String disposition = "";

            // A name is derived only when the caller passes none.
            if(TextUtils.isEmpty(filename)) {
                disposition = httpConn.getHeaderField("Content-Disposition");
                httpConn.getContentType();

                if (disposition != null) {
                    // extracts file name from header field
                    String filenameStr = "filename=";
                    int index = disposition.indexOf(filenameStr);
                    if (index > 0) {
                        // The value ends at the next parameter, and its quotes are dropped, so
                        // attachment; filename="a.pdf"; size=3 yields a.pdf. A match at index 0 is
                        // ignored.
                        fileName = disposition.substring(index + filenameStr.length()).split(";")[0].trim();
                        if (fileName.length() > 1 && fileName.startsWith("\"") && fileName.endsWith("\""))
                            fileName = fileName.substring(1, fileName.length() - 1);
                        // Directory parts are dropped, so a header value of dir/a.pdf yields
                        // a.pdf.
                        fileName = baseName(fileName);
                        filename = fileName;
                    }
                } else {
                    // The last URL segment is used with its query string, so .../get?id=7 yields
                    // get?id=7.
                    fileName = baseName(url.substring(url.lastIndexOf("/") + 1,
                            url.length()));
                    filename = fileName;
                }
            }

            inputStream = httpConn.getInputStream();

            // open an output stream to save into file
            String tempPath = filename+".inprogress";

            File f = new File(tempPath);
            int currentSize = 0;
            try {
                // File.length gives 0 for a missing file, so a first attempt starts from zero.
                currentSize = (int) f.length();
            } catch (Exception e){};

            // Verify resume offset. Only a 206 reply continues the file; a 200 reply restarts it
            // from zero below.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL && resumeFromBytes != currentSize) {
                // Stores the partial file's real size as the next offset; total 0 keeps this from
                // reaching the listener. If bytes=500- was asked for while the file holds 400, the
                // next retry asks for bytes=400-.
                tracker.update(ctx, currentSize, 0, filename);
                httpConn.disconnect();
                return -1;
            }

            // Calculate expected total size
            int totalSize = contentLength;
            // A 206 Content-Length counts only the remaining bytes, so resuming at 400 with 600
            // sent gives totalSize 1000.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                totalSize += resumeFromBytes;
            } else {
                // Server doesn't support range, download from beginning
                currentSize = 0;
            }

            // Appends only when continuing a 206. On 200, currentSize was zeroed, so the file is
            // overwritten from the start.
            outputStream = new FileOutputStream(tempPath, (currentSize > 0)); // append mode

            int size = 0;
            // For example, 2,000,000 bytes gives a 20,000-byte buffer, and 512,000 bytes gives
            // 5,120, which is raised to the 8 KB floor.
            int chunkSize = totalSize/100;

            if(chunkSize < minChunkSize)
                chunkSize = minChunkSize;

            if(chunkSize > maxChunkSize)
                chunkSize = maxChunkSize;

            byte[] buffer = new byte[chunkSize];

            // write chunks from the input stream into the output stream
            while ((size = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, size);
                currentSize += size;
                // The last chunk is not reported here; completion is reported once, after the
                // rename.
                if(currentSize < totalSize) {
                    tracker.update(ctx, currentSize, totalSize, filename);
                }

                if(chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
            outputStream.close();
            inputStream.close();
            httpConn.disconnect();

            File dst = new File(filename);
            File src = new File(tempPath);

            // Any file already at the final name is removed so the rename can take its place.
            if(dst.exists())
                dst.delete();

            src.renameTo(dst);

            // Reports current equal to total, which is 100 percent. For a resumed download the
            // returned size includes the bytes from earlier attempts.
            tracker.update(ctx, currentSize, currentSize, filename);
            status = currentSize;

        } catch (Exception e) {
            e.toString();
            status = -1;
            // a failed attempt releases the file, the stream and the connection
            try { if (null != outputStream) outputStream.close(); } catch (IOException ignored) {}
            try { if (null != inputStream) inputStream.close(); } catch (IOException ignored) {}
            if (null != httpConn) httpConn.disconnect();
        }

        return status;

    }

    /**
     * The leading CRLF ends the file data in uploadFile, and the trailing dashes mark the last
     * boundary.
     */
    private static String multipartEnd() {
        return  LINE_END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END;
    }

    // keeps only the last path component of a name received from the server
    private static String baseName(String name) {
        // Backslashes count as separators too, so a\b.txt and a/b.txt both give b.txt. A bare "."
        // or ".." becomes empty.
        String base = new File(name.replace('\\', '/')).getName();
        if (base.equals(".") || base.equals(".."))
            return "";
        return base;
    }

    private static String encodeParams(Bundle data) {
        return GalvoliaHttp.urlEncode(data);
    }

    /**
     * Reads with the platform default charset and joins lines with \n, so a final newline is
     * dropped and \r\n becomes \n. Returns null if a read fails, and closes the reader either way.
     */
    private static String readStreamToString(InputStream inputStream) {
        StringBuilder result = new StringBuilder();
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = in.readLine()) != null) {
                if (result.length() > 0) {
                    result.append("\n");
                }
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    /**
     * POSTs one file as multipart data with a precomputed fixed length: form fields first, then
     * the file part header, the file bytes and the closing boundary. The listener gets whole
     * percents below 100 while sending, 100 with the response text at the end, and -1 on cancel or
     * error. Returns the response lines joined with no separator, or null.
     */
    private static String uploadFile(Object ctx, String sourceFile, String destinationUrl, Bundle data,
                                     String variable, ProgressListener listener)
    {
        String response = null;

        HttpURLConnection httpUrlConnection = null;
        BufferedInputStream fstream = null;

        try {
            configureSsl(null);
            // This is a process-wide default that applies to every HttpURLConnection created
            // afterwards, not just this one.
            HttpURLConnection.setFollowRedirects(false);

            File file = new File(sourceFile);
            String filename = file.getName();
            // A missing file gives 0 here. The FileInputStream opened later then throws, and the
            // catch reports -1.
            int fileLength = (int)file.length();

            URL url = new URL(destinationUrl);
            httpUrlConnection = (HttpURLConnection) url.openConnection();

            httpUrlConnection.setRequestMethod("POST");

            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setConnectTimeout(30000);
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
            httpUrlConnection.setRequestProperty(
                    "Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            httpUrlConnection.setDoOutput(true);
            String headerPart = "";
            headerPart = TWO_HYPHENS + BOUNDARY + LINE_END +
                    "Content-Disposition: form-data; name=\"" +
                    variable + "\";filename=\"" + filename +"\"" + LINE_END;
            headerPart = headerPart + "Content-Type: application/octet-stream" + LINE_END;
            headerPart = headerPart + "Content-Transfer-Encoding: binary" + LINE_END;

            // The header part's length enters totalSize whether or not this line is added.
            if(fileLength > 0) {
                headerPart = headerPart + "Content-length: " + fileLength + LINE_END;
            }

            headerPart = headerPart + LINE_END;

            String postBody = "";
            // totalSize must equal every byte written. The header and end strings count one byte
            // per char because writeBytes sends each char's low byte. For example, a 1000-byte
            // file with a 150-char header and the 13-char end gives 1163, plus any fields.
            int totalSize = headerPart.length() + multipartEnd().length();

            if(data != null) {
                postBody = buildMultipartBody(data);
                totalSize += postBody.length();
            }

            totalSize += fileLength;

            httpUrlConnection.setRequestProperty("Content-length", ""+totalSize);
            // The body streams without being held in memory; writing more or fewer bytes than
            // totalSize makes the stream throw.
            httpUrlConnection.setFixedLengthStreamingMode(totalSize);

            httpUrlConnection.connect();
            DataOutputStream request = new DataOutputStream(
                    httpUrlConnection.getOutputStream());

            // Fields go before the file part, so the file's closing boundary ends the whole body.
            if(!TextUtils.isEmpty(postBody))
                request.writeBytes(postBody);

            request.writeBytes(headerPart);


            request.flush();

            int bytesWritten = 0;
            int size =  0;
            boolean earlyCancel = false;
            int percent = 0;
            int progress = 0;
            int chunkSize = fileLength / 100;
            if(chunkSize < minChunkSize)
                chunkSize = minChunkSize;
            if(chunkSize > maxChunkSize)
                chunkSize = maxChunkSize;

            byte[] buffer = new byte[chunkSize];
            fstream = new BufferedInputStream(new FileInputStream(file));

            //Read file
            while ((size = fstream.read(buffer)) != -1) {
                request.write(buffer, 0, size);
                request.flush();

                bytesWritten += size;
                // An empty file never gets here because its first read returns -1, so fileLength
                // is positive; 5000 of 20000 bytes gives 25.
                progress = (int) ((bytesWritten * 100L) / fileLength);
                // Reports only when the whole percent changes, and never 100 here, since 100 is
                // kept for the response. A false answer from the listener, or an exception in it,
                // cancels the upload.
                if(100 != progress && progress != percent && listener != null) {
                    if(!reportProgress(listener, ctx, progress, null)) {
                        earlyCancel = true;
                        break;
                    }
                    percent = progress;
                }

                if(chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }

            request.writeBytes(multipartEnd());
            request.flush();

            request.close();
            fstream.close();

            // Disconnects and reports -1 without reading any response.
            if(earlyCancel) {
                httpUrlConnection.disconnect();
                reportProgress(listener, ctx, -1, null);
                return null;
            }

            // Reading waits for the server's reply. For a 4xx or 5xx status getInputStream throws,
            // so errors come back as null with -1.
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));

            String line = "";
            StringBuilder stringBuilder = new StringBuilder();

            // Lines are joined with no separator, unlike readStreamToString and postUrlEncoded,
            // which insert \n.
            while ((line = responseStreamReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            response = stringBuilder.toString();

            reportProgress(listener, ctx, 100, response);

            httpUrlConnection.disconnect();
        } catch (Exception e) {
            reportProgress(listener, ctx, -1, null);
            response = null;
            // the source file is closed here too when a write, or the close of a cancelled upload, throws
            try { if (fstream != null) fstream.close(); } catch (IOException ignored) {}

            if (httpUrlConnection != null)
                httpUrlConnection.disconnect();
        }

        return response;
    }

    /**
     * Sends params form-encoded as a POST, or as a plain request when encoding gives an empty
     * string, and returns the response lines joined with \n. Any failure yields null: json is
     * still unset when an exception is swallowed, and a null reader makes close in finally throw,
     * which also sets null.
     */
    private static String postUrlEncoded(String url, Bundle params)
    {
        String formData = GalvoliaHttp.urlEncode(params);
        String json = null;
        String inputLine;

        BufferedReader in = null;
        try {
            URL connectUrl = new URL(url);
            HttpURLConnection httpConnection = (HttpURLConnection) connectUrl.openConnection();
            httpConnection.setReadTimeout(10000);
            httpConnection.setConnectTimeout(15000);
            httpConnection.setUseCaches(false);
            httpConnection.setDoInput(true);

            // The method is set only when there is a body; otherwise the connection keeps its
            // default, GET.
            if (!TextUtils.isEmpty(formData)) {
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoOutput(true);

                OutputStreamWriter request = new OutputStreamWriter(httpConnection.getOutputStream());
                request.write(formData);
                request.flush();
            }

            // The status value is discarded. An error status shows up instead as the exception
            // from getInputStream, which gives null.
            httpConnection.getResponseCode();
            in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                if (stringBuilder.length() > 0)
                    stringBuilder.append("\n");
                stringBuilder.append(inputLine);
            }
            json = stringBuilder.toString();

        } catch (Exception e) {
        }
        finally {
            try {
                in.close();
            } catch (Exception e){
                json = null;
            }
        }
        return json;
    }

    /**
     * Sends body as a file part named variable, then one part per Bundle entry, and returns the
     * response through readStreamToString. Unlike uploadFile, it sets no fixed length, reports no
     * progress and does no SSL setup. Any exception, including one from a null data Bundle or a
     * null field value, gives null.
     */
    public static String postMultipart(String url, Bundle data, String variable, String filename, byte[] body)
    {
        try {
            URL connectUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();
            connection.setUseCaches(false);
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(15000);

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty(
                    "Content-Type", "multipart/form-data;boundary=" + BOUNDARY);


            DataOutputStream request = new DataOutputStream(
                    connection.getOutputStream());

            request.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
            request.writeBytes("Content-Disposition: form-data; name=\"" +
                    variable + "\";filename=\"" + filename +"\"" + LINE_END);

            request.writeBytes(LINE_END);
            request.write(body);
            request.writeBytes(LINE_END);

            // send multipart form data necessary after file data
            for (String key : data.keySet()) {
                Object parameter = data.get(key);
                request.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
                request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END + LINE_END);
                // URL-encoded, so a space in a value arrives as +.
                request.writeBytes(URLEncoder.encode(parameter.toString(), "UTF-8"));
                request.writeBytes(LINE_END);
            }
            // No leading CRLF is needed because each part already ends with LINE_END.
            request.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
            request.flush();
            request.close();

            InputStream responseStream = new
                    BufferedInputStream(connection.getInputStream());

            String response = readStreamToString(responseStream);

            responseStream.close();

            connection.disconnect();
            return response;

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds the same header text that uploadFile composes inline. Content-length is included only
     * for size > 0, and a blank line comes right before the data.
     */
    private static String multipartFileHeader(String paramName, String filename,
                                              boolean base64, int size) {
        String header = "";
        header = TWO_HYPHENS + BOUNDARY + LINE_END +
                "Content-Disposition: form-data; name=\"" +
                paramName + "\";filename=\"" + filename +"\"" + LINE_END;

        header = header + "Content-Type: application/octet-stream" + LINE_END;

        header = header + "Content-Transfer-Encoding: binary" + LINE_END;

        if(size > 0)
            header = header + "Content-length: " + size + LINE_END;

        header = header + LINE_END;
        return header;
    }

    /**
     * Applies to every later download and upload chunk. Any value of 0 or less turns the pause
     * off.
     */
    public static void setChunkDelayMs(int delayMs) {
        chunkDelayMs = delayMs;
    }

    // Installs a TLS socket factory backed by the platform's default trust store
    private static void configureSsl(HttpsURLConnection conn) {
        // The flag makes this run once per process. If init fails, the flag stays false and the
        // next call tries again.
        if(sslConfigured)
            return;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            // Set as the process default, so it also applies to HttpsURLConnections opened later
            // by other code.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            sslConfigured = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the listener's answer so that uploadFile can cancel. The same call sends the -1
     * failure signal, where the answer is ignored.
     */
    private static boolean reportProgress(ProgressListener listener, Object context, int progress, String message) {
        if (listener == null) {
            return true; // No listener means continue by default
        }

        try {
            return listener.on_http_progress(context, progress, message);
        } catch (Exception e) {
            return false; // On listener error, stop operation
        }
    }

    /**
     * Accepts anything Android's WEB_URL pattern matches, including names without a scheme.
     * Failing that, it accepts an http or https string that java.net.URL can parse.
     */
    private static boolean isValidWebUrl(CharSequence url) {
        if (TextUtils.isEmpty(url))
            return false;

        boolean valid = Patterns.WEB_URL.matcher(url).matches();
        if (!valid) {
            String newUrl = "" + url;
            if (URLUtil.isNetworkUrl(newUrl)) {
                try {
                    new URL(newUrl);
                    return true;
                } catch (Exception e) {
                }
            }
        }

        return valid;
    }

    /**
     * URLUtil checks the scheme prefix, not the rest of the string.
     */
    private static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

}
