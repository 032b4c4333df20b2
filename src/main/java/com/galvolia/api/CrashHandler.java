/*
 * Records uncaught exceptions to files and later hands them to a listener for upload. install
 * keeps the upload URL, log directory, package filter and listener in static fields and chains
 * itself in front of the current default handler. uncaughtException writes the stack trace to a
 * timestamped .crashlog file, then passes the exception on. sendPendingLogs, run later, reads each
 * file, posts the ones the listener accepts, deletes every file it could read and then signals
 * completion. install must run first, or both other paths do nothing.
 */
package com.galvolia.api;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes a log for each uncaught exception whose trace names the package prefix, under
 * logsPath; sendPendingLogs uploads the logs the listener accepts (through the native HTTP
 * stack) and removes them.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface CrashLogListener {
        boolean onCrashLogs(String crashlog, String path);
        void onCrashLogsCompleted();
    }

    private static final String EXTENSION = ".crashlog";

    private static String url = null;
    private static String logsPath = null;
    private static String prefix = null;
    private static CrashLogListener listener = null;
    /**
     * The handler that was the default before install; it keeps receiving every exception after
     * the log is written.
     */
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void install(String crashUrl, String path, String pkgPrefix, CrashLogListener l) {
        url = crashUrl;
        logsPath = path;
        prefix = pkgPrefix;
        listener = l;
        // Each install wraps whatever handler is current, an earlier CrashHandler included, and
        // the static settings take the newest values.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String trace = sw.toString();
        // A null prefix logs every crash. Otherwise the prefix may appear anywhere in the printed
        // trace, which includes the cause chain.
        if (null != logsPath && (null == prefix || trace.contains(prefix))) {
            FileUtils.ensureDir(logsPath);
            // The file is named by the crash time in milliseconds plus the extension, which is how
            // sendPendingLogs later finds it.
            try (FileOutputStream out = new FileOutputStream(new File(logsPath, System.currentTimeMillis() + EXTENSION))) {
                out.write(trace.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
        // The exception is passed on in every case, even when the filter skipped the log or
        // writing it failed.
        if (null != previous) previous.uncaughtException(t, e);
    }

    public static void sendPendingLogs() {
        if (null == logsPath || null == listener) return;
        // listFiles returns null when the directory is missing or can't be read; that case skips
        // the loop and goes straight to completion.
        File[] logs = new File(logsPath).listFiles((dir, name) -> name.endsWith(EXTENSION));
        if (null != logs) {
            for (File f : logs) {
                String log;
                try {
                    log = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    // A file that can't be read is skipped and stays on disk for the next call.
                    continue;
                }
                if (listener.onCrashLogs(log, f.getAbsolutePath())) {
                    Bundle b = new Bundle();
                    b.putString("log", log);
                    GalvoliaHttp h = new GalvoliaHttp();
                    h.url = url;
                    h.postBundle = b;
                    // The request is only started here and its result is not checked.
                    h.execute();
                }
                // The file is removed whether or not the listener accepted it, so a declined log
                // is gone after this pass.
                f.delete();
            }
        }
        // Called after every pass with the settings present, even when no logs were found.
        listener.onCrashLogsCompleted();
    }
}
