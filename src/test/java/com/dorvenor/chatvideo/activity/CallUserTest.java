/*
 * Tests MainActivity's call checks one by one through UserDialog's call button, reading each
 * outcome from the latest toast. The cases are too few likes, enough likes, a callee who is live,
 * a callee with calls turned off, a call already ringing, and a callee blocked in the local
 * database. The signed-in user starts with 0 likes and is raised to the config's minimum through
 * the test endpoint. The Galvolia engine must report online before the first call.
 */
package com.dorvenor.chatvideo.activity;

import static com.dorvenor.chatvideo.BackendServer.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.dialog.UserDialog;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioBloqueado;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;
import com.galvolia.api.Galvolia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MainActivity.callUser from UserDialog's call button: its checks, then a video call on the Galvolia engine. */
@RunWith(RobolectricTestRunner.class)
public class CallUserTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
    }

    // The database outlives a test (a process singleton): leave no rows for the next one.
    @After
    public void clearLocalRows() throws Exception {
        // Room refuses clearAllTables on the main thread, so it runs on the write executor; get
        // waits until it is done.
        AppDatabase.databaseWriteExecutor.submit(() -> AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()).get();
    }

    private String call(Usuario callee) throws Exception {
        // Toasts are cleared first, so the wait below only sees the toast this click shows.
        ShadowToast.reset();
        UserDialog dialog = new UserDialog(activity, callee);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.call_button).performClick();
        // Waits up to 30 s, pumping the main looper, so checks that finish later are covered too.
        awaitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void callChecksLikesBusyCallsAllowedBlockThenCallsThroughGalvolia() throws Exception {
        Usuario me = TestSession.signIn("call-me", 0, "user");
        activity = TestSession.openTab(R.id.nav_rooms);
        // Waits for the engine to report online before any call is tried.
        awaitUntil(() -> Galvolia.getConnectionStatus() == Galvolia.STATUS_ONLINE);
        int minimum = ChatApplication.getInstance().getConfig().getLikesVideoCall();
        Usuario ana = TestSession.otherUser("call-1", "{\"nickname\":\"@ana\"}");
        // 0 likes is below the minimum, and the toast names the minimum needed.
        assertEquals(minimum + " " + activity.getString(R.string.likesToCall), call(ana));

        TestSession.patch(me.getId(), "{\"likes\":" + minimum + "}");
        // The check reads the app's own user, so the test waits until that user shows the new
        // likes before calling again.
        awaitUntil(() -> ChatApplication.getInstance().getUsuario().getValue().getLikes() == minimum);
        assertEquals(activity.getString(R.string.calling_txt) + " @ana", call(ana));

        // With live set to true the callee counts as busy, and the toast says so.
        Usuario live = TestSession.otherUser("call-2", "{\"nickname\":\"@envivo\",\"live\":true}");
        assertEquals("@envivo " + activity.getString(R.string.is_busy), call(live));
        Usuario closed = TestSession.otherUser("call-3", "{\"nickname\":\"@cerrada\",\"allowCalls\":false}");
        assertEquals("@cerrada " + activity.getString(R.string.user_disabled_calls), call(closed));

        // The call to @ana is ringing in the Galvolia engine: another has to wait for it.
        Usuario bea = TestSession.otherUser("call-4", "{\"nickname\":\"@bea\"}");
        assertEquals(activity.getString(R.string.wait_call), call(bea));
        // Nobody answers on this engine: the call ends by itself after the ring time, and the next can be placed.
        awaitUntil(() -> Galvolia.getActiveCall() == null);
        assertEquals(activity.getString(R.string.calling_txt) + " @bea", call(bea));

        UsuarioBloqueado row = new UsuarioBloqueado();
        row.setId(ana.getId());
        // The block row is written on the write executor and waited for with get, so it exists
        // before the click.
        AppDatabase.databaseWriteExecutor.submit(() -> new UsuarioBloqueadoRepository().bloquearUsuario(row)).get();
        assertEquals(activity.getString(R.string.call_blocked_txt), call(ana));
    }
}
