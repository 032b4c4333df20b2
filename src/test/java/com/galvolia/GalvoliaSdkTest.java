/*
 * Exercises the Galvolia SDK through Robolectric the way an app would: setUp calls online() so
 * each test begins initialised and connected, then the test registers a listener, triggers an
 * action (a send, a call, a profile save, a group creation or a presence), and waits in await()
 * until the listener's collected events show the expected result. Galvolia's state outlives a
 * single test, so tests remove the listeners they add, and listeners that filter by message id or
 * peer ignore events from other tests. await() idles the main looper while it polls, so that
 * callbacks posted to that looper can run. The last tests check date formatting, byte decoding and
 * the repeated alert toast, which do not depend on the connection.
 */
package com.galvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Toast;

import com.galvolia.api.FileUtils;
import com.galvolia.api.Galvolia;
import com.galvolia.api.GalvoliaDateTime;
import com.galvolia.api.GalvoliaGroupProfile;
import com.galvolia.api.GalvoliaMessage;
import com.galvolia.api.GalvoliaPresence;
import com.galvolia.api.GalvoliaProfile;
import com.galvolia.api.GalvoliaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The Galvolia SDK used the way an app uses it (init, token, start, listeners), on the engine
 * stand-in. Galvolia is a process singleton, so every test starts from "initialised and online".
 */
@RunWith(RobolectricTestRunner.class)
public class GalvoliaSdkTest {
    /**
     * online() sets this name as the access token, and the tests expect getAddress and the self
     * profile to report it back; messages and presence sent to it also come back in as incoming.
     */
    static final String ME = "ana";

    /**
     * Polls up to 300 rounds, idling the main looper and then sleeping 10 ms each round, so the
     * wait lasts about 3 s plus idling time. The condition is rechecked before every round.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        // The loop can end on the round limit with posts still queued, so the looper is idled once
        // more before the final check; a condition that never turned true fails the calling test
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Galvolia keeps its state between tests, so init and the token run only while it is not
     * ready. The connection is restarted only when it is not already online.
     */
    static void online() {
        Context ctx = RuntimeEnvironment.getApplication();
        if (!Galvolia.isReady()) {
            assertTrue(Galvolia.getInstance().init(ctx));
            Galvolia.setAccessToken(ME);
        }
        if (Galvolia.STATUS_ONLINE != Galvolia.getConnectionStatus()) {
            // Stopping first means start() always begins from a stopped connection, whatever state
            // an earlier test left it in.
            Galvolia.stop(false);
            Galvolia.start();
            await(() -> Galvolia.STATUS_ONLINE == Galvolia.getConnectionStatus());
        }
    }

    /** Collects what the SDK reports to a message listener (held strongly: the SDK keeps listeners weakly). */
    static class Messages implements Galvolia.MessageListener {
        /**
         * Every incoming message is kept here, whatever its id. The three lists use
         * CopyOnWriteArrayList, so callbacks can add to them while the test thread reads them
         * without locking.
         */
        final List<GalvoliaMessage> received = new CopyOnWriteArrayList<>();
        final List<GalvoliaMessage> updates = new CopyOnWriteArrayList<>();
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        /**
         * The test must set this before send(). Until it does, status and update callbacks for the
         * new message are filtered out by the id checks below.
         */
        long mid;

        @Override
        public void Galvolia_onMessage(GalvoliaMessage m) {
            received.add(m);
        }

        @Override
        public void Galvolia_onMessageStatus(GalvoliaMessage m) {
            // The id check keeps statuses of other messages, such as ones still in flight from
            // earlier tests, out of the list.
            if (m.mid == mid) statuses.add(m.getStatus());
        }

        @Override
        public void Galvolia_onMessageUpdate(GalvoliaMessage m) {
            if (m.mid == mid) updates.add(m);
        }
    }

    @Before
    public void setUp() {
        online();
    }

    @Test
    public void initThenStartReachesConnectionListenerOnline() {
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        // The listener records every status value it is given, so the test can look for ONLINE
        // among any intermediate states.
        Galvolia.ConnectionListener l = statuses::add;
        Galvolia.addListener(l);
        // Stopping after the listener is registered makes the later start produce a fresh
        // transition for it to see.
        Galvolia.stop(false);

        assertEquals(0, Galvolia.start());
        await(() -> statuses.contains(Galvolia.STATUS_ONLINE));
        // Both the SDK address and the self profile must match the token set in online().
        assertEquals(ME, Galvolia.getAddress());
        assertEquals(ME, Galvolia.getSelfProfile().getAddress());
        Galvolia.removeListener(l);
    }

    @Test
    public void sentMessageGetsItsStatus() {
        Messages l = new Messages();
        Galvolia.addListener(l);
        GalvoliaMessage m = new GalvoliaMessage("luis");
        m.message = "hola";
        // The id is copied before send, so the very first status callback already passes the
        // filter.
        l.mid = m.mid;

        assertEquals(0, m.send());
        await(() -> l.statuses.contains(Galvolia.MSGSTATUS_SENT));
        // getMessage(mid) must return the stored message with its text after the SENT status.
        assertEquals("hola", Galvolia.getMessage(m.mid).message);
        // a message goes out once
        assertEquals(-1, m.send());
        Galvolia.removeListener(l);
    }

    @Test
    public void messageFilterDropsAMessageBeforeItIsSent() {
        Messages l = new Messages();
        Galvolia.addListener(l);
        // The filter returns false for a "spam" text, which drops that message; any other text
        // returns true and passes.
        Galvolia.MessageFilter filter = msg -> !"spam".equals(msg.message);
        Galvolia.addListener(filter);
        GalvoliaMessage m = new GalvoliaMessage("luis");
        m.message = "spam";
        l.mid = m.mid;

        // send() still returns 0 for a filtered message, so the drop shows only in the store
        // staying empty.
        assertEquals(0, m.send());
        // One idle instead of await, because the expected outcome is an absence that no condition
        // could wait for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, Galvolia.getMessage(m.mid));
        Galvolia.removeListener(filter);
        Galvolia.removeListener(l);
    }

    @Test
    public void imageMessageIsUploadedThenSent() throws Exception {
        // An 8x8 PNG is written to the cache dir so that the message content is a real image file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.png");
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Messages l = new Messages();
        Galvolia.addListener(l);
        GalvoliaMessage m = new GalvoliaMessage("luis");
        // A file path as content makes this a rich message with a file, as the asserts after SENT
        // check.
        m.setContent(photo.getAbsolutePath());
        l.mid = m.mid;

        assertEquals(0, m.send());
        await(() -> l.statuses.contains(Galvolia.MSGSTATUS_SENT));
        GalvoliaMessage sent = Galvolia.getMessage(m.mid);
        assertTrue(sent.isRichMessage());
        assertTrue(sent.hasFile());
        assertTrue(sent.getFile().url.startsWith("file://"));
        assertTrue(new File(sent.getFile().url.substring(7)).isFile());
        assertTrue(l.updates.size() >= 2); // transfer progress reached the listener
        Galvolia.removeListener(l);
    }

    @Test
    public void videoCallReachesItsStatusCallbacks() {
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        Galvolia.CallListener l = new Galvolia.CallListener() {
            @Override
            public boolean Galvolia_onCall(long callid, long groupid, GalvoliaProfile userProfile, int videoCall) {
                return true;
            }

            @Override
            public boolean Galvolia_onCallStatus(long callid, long groupid, int status, long value, long connectedTime,
                                                 long elapsedTime, String peer) {
                // Only statuses for the call to "luis" are counted, so calls from other tests do
                // not advance the waits.
                if ("luis".equals(peer)) statuses.add(status);
                return true;
            }

            @Override
            public void Galvolia_onCallServer(int type, String url, String username, String password) {
            }
        };
        Galvolia.addListener(l);

        assertEquals(0, Galvolia.call("luis", true));
        // After two status callbacks the call must have a nonzero id. Hanging up must add a third
        // status and reset getCallId() to 0.
        await(() -> statuses.size() >= 2);
        assertTrue(Galvolia.getCallId() != 0);
        assertEquals(0, Galvolia.hangup(Galvolia.getCallId(), false));
        await(() -> statuses.size() >= 3);
        assertEquals(0, Galvolia.getCallId());
        Galvolia.removeListener(l);
    }

    @Test
    public void profileUpdateReachesProfileListener() {
        List<GalvoliaProfile> updated = new CopyOnWriteArrayList<>();
        Galvolia.ProfileListener l = updated::add;
        Galvolia.addListener(l);
        // The profile of another address is edited and saved; save() must return true, and the
        // name must come back through the profile listener.
        GalvoliaProfile p = Galvolia.getProfile("marta");
        p.setName("Marta");

        assertTrue(p.save());
        // anyMatch, since the listener may also receive other profile updates before or besides
        // this one.
        await(() -> updated.stream().anyMatch(u -> "Marta".equals(u.getName())));
        Galvolia.removeListener(l);
    }

    @Test
    public void groupIsCreatedThroughItsListener() {
        List<GalvoliaProfile> created = new CopyOnWriteArrayList<>();
        // Groups supplies empty bodies, so only onGroupCreated is overridden. The listener is
        // passed to createGroup rather than addListener, so there is nothing to remove afterwards.
        Galvolia.GroupListener l = new Groups() {
            @Override
            public void Galvolia_onGroupCreated(GalvoliaProfile group) {
                created.add(group);
            }
        };

        assertTrue(Galvolia.createGroup("Sala", 0, l));
        await(() -> !created.isEmpty());
        assertEquals("Sala", created.get(0).getName());
        assertTrue(created.get(0).isGroup());
    }

    @Test
    public void presenceToOwnDevicesReachesPresenceListener() {
        List<GalvoliaPresence> got = new CopyOnWriteArrayList<>();
        Galvolia.PresenceListener l = new Galvolia.PresenceListener() {
            @Override
            public void Galvolia_onPresence(GalvoliaPresence p) {
                got.add(p);
            }

            @Override
            public void Galvolia_onPresenceRequest(GalvoliaPresence p) {
            }
        };
        Galvolia.addListener(l);

        // Presence sent to one's own address comes back to this device, and the first one received
        // must report joined.
        new GalvoliaPresence(ME).sendJoined();
        await(() -> !got.isEmpty());
        assertTrue(got.get(0).hasJoined());
        Galvolia.removeListener(l);
    }

    // ---- messages, dates, utilities

    @Test
    public void messageExpiryComesBackFromTheEngine() {
        Messages l = new Messages();
        Galvolia.addListener(l);
        GalvoliaMessage m = new GalvoliaMessage(ME); // to one's own devices, so it also comes in
        m.message = "hasta luego";
        // The expiry set before sending must come back unchanged on every received copy, incoming
        // or not.
        m.setExpiry(3600);

        assertEquals(0, m.send());
        // received can hold outgoing copies too, so the wait is for an incoming one specifically.
        await(() -> l.received.stream().anyMatch(GalvoliaMessage::isIncoming));
        for (GalvoliaMessage r : l.received) assertEquals(3600, r.getExpiry());
        Galvolia.removeListener(l);
    }

    @Test
    public void dateTimeFormatsAsAsked() {
        Calendar c = Calendar.getInstance();
        // Calendar.set leaves the milliseconds of "now", which the second-level formats below
        // ignore. For 2024-03-07 13:05:09: "Mar 07, 2024", "3/7/24", "13:05:09" with seconds and
        // "13:05" without.
        c.set(2024, Calendar.MARCH, 7, 13, 5, 9);
        GalvoliaDateTime d = new GalvoliaDateTime(c.getTimeInMillis());

        assertEquals("Mar 07, 2024", d.getDate());
        assertEquals("3/7/24", d.getNumericalDate());
        assertEquals("13:05:09", d.getTime(true));
        assertEquals("13:05", d.getTime(false));
    }

    @Test
    public void bytesToIntReadsEightBitsPerByte() {
        // {1, 2} gives 0x0201 = 1 + 2 * 256 = 513, so the first byte is the least significant.
        // (byte) 200 is stored as -56, so a result of 200 shows each byte is read unsigned, not
        // sign-extended.
        assertEquals(0x0201, GalvoliaUtils.bytesToInt(new byte[]{1, 2}));
        assertEquals(200, GalvoliaUtils.bytesToInt(new byte[]{(byte) 200}));
    }

    @Test
    public void alertToastIsCancelledBeforeEachReshow() {
        // A 15000 ms alert. Idling the looper for 16 s runs every delayed repost within that time;
        // more than two toasts must appear, and each one must have been cancelled before the next.
        FileUtils.showToast(RuntimeEnvironment.getApplication(), "aviso", 15000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        assertTrue(shown.size() > 2);
        // The last toast is left out, since nothing comes after it to cancel it.
        for (Toast t : shown.subList(0, shown.size() - 1)) assertTrue(shadowOf(t).isCancelled());
    }

    /** GroupListener with nothing to do, for tests that need one callback. */
    static class Groups implements Galvolia.GroupListener {
        public void Galvolia_onGroupCreated(GalvoliaProfile g) {}
        public void Galvolia_onGroupJoined(GalvoliaProfile g) {}
        public void Galvolia_onGroupLeft(GalvoliaProfile g) {}
        public void Galvolia_onGroupMembers(GalvoliaProfile g, GalvoliaGroupProfile.Member[] m) {}
        public void Galvolia_onGroupMembersJoined(GalvoliaProfile g, GalvoliaGroupProfile.Member[] m) {}
        public void Galvolia_onGroupMembersRemoved(GalvoliaProfile g, GalvoliaGroupProfile.Member[] m) {}
        public void Galvolia_onGroupError(GalvoliaProfile g, long e) {}
        public void Galvolia_onGroupSettings(GalvoliaProfile g, GalvoliaGroupProfile.GroupSettings s,
                                             GalvoliaGroupProfile.MemberPermissions p, GalvoliaGroupProfile.GroupPin[] pins) {}
    }
}
