/*
 * Test helpers for the Node backend server. start launches it once and must run before the others,
 * which talk to the port it took. reset clears its data over HTTP. await and awaitUntil pump
 * Robolectric's main looper until a LiveData holds a value or a condition holds.
 */
package com.dorvenor.chatvideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs the backend stand-in (stubs/backend/server.js) for tests: started once per JVM on the port of
 * BuildConfig.BACKEND_URL, stopped when the JVM exits. If another server holds the port (another
 * checkout's tests), it waits for the port to come free.
 */
public final class BackendServer {

    // A system property, not a static field: Robolectric may load this class once per sandbox.
    private static final String STARTED = "chatvideo.backend.started";

    private BackendServer() {
    }

    /**
     * Synchronized, so two threads that share this class cannot both spawn a server; across class
     * loaders, the system property does that job.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        URI uri = URI.create(BuildConfig.BACKEND_URL);
        // Gives up after 300 000 ms, five minutes, of the port staying held by another server.
        long deadline = System.currentTimeMillis() + 300_000;
        while (System.currentTimeMillis() < deadline) {
            // If the port is free, a server is launched; if it is taken, the loop only sleeps 500
            // ms and probes again.
            if (!answers(uri)) {
                ProcessBuilder pb = new ProcessBuilder("node", "stubs/backend/server.js");
                pb.environment().put("PORT", String.valueOf(uri.getPort()));
                pb.redirectErrorStream(true).redirectOutput(new File("target/backend.log"));
                Process process = pb.start();
                // The shutdown hook kills the Node process when the JVM exits, so no server
                // outlives the test run.
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                // Polls every 100 ms until the port answers or the process dies; a process that
                // exits early, for example after losing the port, ends the wait.
                while (process.isAlive() && !answers(uri)) {
                    Thread.sleep(100);
                }
                // Alive and answering means this process holds the port. If it died, the outer
                // loop waits and tries again until the deadline.
                if (process.isAlive()) {
                    System.setProperty(STARTED, "true");
                    return;
                }
                // lost the port to another server: wait again
            }
            Thread.sleep(500);
        }
        throw new IllegalStateException("port " + uri.getPort() + " stays taken; see target/backend.log");
    }

    /** Forgets every user and room on the server (test-only call). */
    public static void reset() throws IOException {
        // Paths are appended as they are, so BACKEND_URL needs its trailing slash.
        HttpURLConnection c = (HttpURLConnection) new URL(BuildConfig.BACKEND_URL + "test/reset").openConnection();
        c.setRequestMethod("POST");
        // getResponseCode also sends the request; any status other than 200 fails.
        if (c.getResponseCode() != 200) {
            throw new IOException("reset failed: " + c.getResponseCode());
        }
    }

    /** Runs the main looper until the LiveData holds a value (null included), at most 30 s. */
    public static <T> T await(LiveData<T> liveData) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        // A separate flag is needed because a null value must also end the wait.
        AtomicBoolean set = new AtomicBoolean();
        Observer<T> observer = v -> {
            value.set(v);
            set.set(true);
        };
        // observeForever needs no lifecycle owner, and a value already held is delivered to the
        // observer at once.
        liveData.observeForever(observer);
        awaitUntil(set::get);
        // Removed afterwards, so repeated awaits on one LiveData do not pile up observers.
        liveData.removeObserver(observer);
        return value.get();
    }

    /** Runs the main looper until the condition holds, at most 30 s. */
    public static void awaitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("not within 30 s");
            }
            // Idling runs the callbacks posted to the main thread, such as LiveData dispatches.
            // The 20 ms sleep lets socket and HTTP threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean answers(URI uri) {
        try (Socket s = new Socket()) {
            // Connect timeout is 500 ms; any IOException, refused or timed out, counts as nothing
            // answering.
            s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
