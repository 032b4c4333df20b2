package com.galvolia;

import static com.galvolia.GalvoliaSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galvolia.api.Galvolia;
import com.galvolia.api.GalvoliaFile;
import com.galvolia.api.GalvoliaFileTransfer;
import com.galvolia.api.GalvoliaHttp;
import com.galvolia.api.HttpFileTransferHandler;
import com.galvolia.api.HttpUtils;
import com.galvolia.api.JobQueue;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Files over HTTP: the SDK's request manager, its HTTP file-transfer handler and job queue, and the
 * multipart helper, against a small HTTP server on this machine (the engine stand-in serves loopback).
 */
@RunWith(RobolectricTestRunner.class)
public class GalvoliaTransfersTest {
    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String lastBody;
    /**
     * /slow requests block on this latch. tearDown counts it down as well, so a handler thread
     * still waiting is freed before the server stops. Once at zero it stays open for any later
     * /slow request.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        GalvoliaSdkTest.online();
        // Port 0 lets the system pick a free port; base is built from the real port after start,
        // before any request can arrive.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // ISO-8859-1 maps each byte to exactly one char, so character positions in lastBody
            // equal byte offsets in the request body, as the multipart test's length arithmetic
            // needs.
            lastBody = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            try {
                if (x.getRequestURI().getPath().equals("/slow")) release.await();
            } catch (InterruptedException ignored) {
            }
            byte[] reply = ("{\"url\":\"" + base + "/f\",\"result\":true}").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, reply.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Opens the latch before stop(0), so no handler thread is left waiting on it.
        release.countDown();
        server.stop(0);
    }

    // ---- request manager

    @Test
    public void requestReportedWaitingGoesOnToItsResult() {
        List<Integer> progress = new CopyOnWriteArrayList<>();
        GalvoliaHttp h = new GalvoliaHttp();
        h.url = base + "/slow";
        h.listener = (http, state, percent) -> progress.add(percent);

        assertTrue(h.execute());
        // At this point the request is still blocked in /slow, so the report arrives mid-request.
        Galvolia.on_http_data(h.requestId, 4, 0, null); // the engine reports the request waiting
        // Releasing only after the waiting report checks that the request goes on to 100 percent
        // instead of ending there.
        release.countDown();
        await(() -> progress.contains(100));
        assertFalse(progress.contains(-1));
        assertTrue(h.getDataString().contains("\"result\":true"));
    }

    // ---- HTTP file-transfer handler

    @Test
    public void normalUploadsGoOnAfterFiveHaveFinished() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        String oldUrl = Galvolia.getUploadUrl();
        // The upload URL is global to the SDK, so the old one is restored in finally for the tests
        // that follow.
        Galvolia.setUploadUrl(base + "/upload", "");
        // The finally block removes it from Galvolia's listeners, so it does not outlive this
        // test.
        HttpFileTransferHandler handler = new HttpFileTransferHandler();
        Galvolia.FileTransferListener l = ft -> true; // held here: transfers keep their listener weakly
        try {
            // Each upload is awaited before the next one starts, so the sixth begins only after
            // five have finished and must still succeed.
            for (int i = 1; i <= 6; i++) {
                GalvoliaFile f = new GalvoliaFile();
                f.path = photo.getAbsolutePath();
                GalvoliaFileTransfer ft = new GalvoliaFileTransfer(f, 0, l);

                assertTrue("upload " + i, Galvolia.startFileTransfer(ft));
                await(() -> ft.result && null != f.url); // updateProgress sets url just after result
                assertEquals(base + "/f", f.url);
            }
        } finally {
            Galvolia.removeListener(handler);
            Galvolia.setUploadUrl(oldUrl, "");
        }
    }

    // ---- job queue

    @Test
    public void jobWaitingWhenTheQueueIsFullStartsLater() {
        List<String> started = new CopyOnWriteArrayList<>();
        // Trace: "a" takes the one slot and starts; "b" in MODE_DEFAULT waits; "c" in MODE_FORCE
        // starts even though the queue is full. Finishing "a" leaves "c" running, so "b" waits
        // until "c" finishes, giving a, c, b. Execute returns true because started.add does.
        JobQueue<String> q = new JobQueue<>(1, 0, new JobQueue.JobListener<String>() {
            public boolean Galvolia_onJobAbort(String o) {
                return true;
            }

            public boolean Galvolia_onJobExecute(String o) {
                return started.add(o);
            }
        });
        q.add("a", JobQueue.MODE_DEFAULT);
        q.add("b", JobQueue.MODE_DEFAULT);
        q.add("c", JobQueue.MODE_FORCE);

        q.finish("a"); // "c" still holds the only slot
        q.finish("c");
        assertEquals(List.of("a", "c", "b"), started);
    }

    // ---- multipart helper

    @Test
    public void multipartPostEndsAfterItsFormFields() {
        Bundle fields = new Bundle();
        fields.putString("sender", "ana");

        String reply = HttpUtils.postMultipart(base + "/upload", fields, "photo", "a.txt",
                "hola".getBytes(StandardCharsets.UTF_8));
        assertTrue(reply.contains("\"result\":true"));
        String end = "--*****--\r\n";
        // The closing boundary must be the very last thing in the body: its index equals the body
        // length minus its own length, so nothing follows it.
        assertEquals(lastBody.length() - end.length(), lastBody.indexOf(end));
        // A form field is its part header naming the field, a blank line, the value and a CRLF.
        assertTrue(lastBody.contains("name=\"sender\"\r\n\r\nana\r\n"));
    }
}
