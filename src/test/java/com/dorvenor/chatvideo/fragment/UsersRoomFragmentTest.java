/*
 * Checks the users tab: paging in blocks of 50, restart from the first page when the fragment's
 * view is rebuilt, and live updates as users connect, disconnect or change likes. It also checks
 * that tapping a live user opens the player and tapping any other user opens UserDialog. setUp
 * starts and resets the backend before each test. Rows are read through TestSession.row and polled
 * with awaitUntil, since pages and socket events arrive after the calls that trigger them.
 */
package com.dorvenor.chatvideo.fragment;

import static com.dorvenor.chatvideo.BackendServer.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.LiveTestSupport;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.dialog.UserDialog;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.utils.SocketManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The users tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UsersRoomFragmentTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
    }

    /**
     * Reads the user_name text of the row at the given position.
     */
    private static String rowName(RecyclerView list, int position) {
        return ((TextView) TestSession.row(list, position).findViewById(R.id.user_name)).getText().toString();
    }

    @Test
    public void pagesOfFiftyAndLiveJoinAndLeave() throws Exception {
        TestSession.signIn("users-me", 0, "user");
        // 52 other online users plus the signed-in one make 53, enough for one full page of 50 and
        // a second page of 3.
        for (int i = 0; i < 52; i++) {
            TestSession.otherUser("users-" + i, "{\"online\":true,\"nickname\":\"@user" + i + "\",\"likes\":" + i + "}");
        }
        MainActivity main = TestSession.openTab(R.id.nav_users_room);
        RecyclerView first = main.findViewById(R.id.usersRoomsRecyclerView);
        // The first page holds 50 rows.
        awaitUntil(() -> first.getAdapter().getItemCount() == 50);

        // Reaching the end of the first page asks for the second.
        first.scrollToPosition(49);
        // Lets the main looper run so the scroll to the last row can request the next page.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // 53 = 50 from the first page + 3 from the second.
        awaitUntil(() -> first.getAdapter().getItemCount() == 53);

        // The fragment's view made again (detached and attached) starts over from the first page.
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment users = fragments.findFragmentById(R.id.fragment_container);
        // Detach then attach destroys and recreates the fragment's view; commitNow applies each
        // step before the next line.
        fragments.beginTransaction().detach(users).commitNow();
        fragments.beginTransaction().attach(users).commitNow();
        // Looked up again because the old RecyclerView belonged to the destroyed view.
        RecyclerView list = main.findViewById(R.id.usersRoomsRecyclerView);
        // The rebuilt view starts again at 50 rows, not at the 53 loaded before.
        awaitUntil(() -> list.getAdapter().getItemCount() == 50);
        list.scrollToPosition(49);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        awaitUntil(() -> list.getAdapter().getItemCount() == 53);

        // A user who connects joins the list; disconnecting, they leave it.
        Usuario guest = TestSession.otherUser("users-new", "{\"likes\":1000}");
        // A separate socket client connecting as the guest, apart from the app's own.
        SocketManager client = new SocketManager();
        client.initSocket(guest);
        // 54 after the guest connects, and the assertion puts the guest at row 0.
        awaitUntil(() -> list.getAdapter().getItemCount() == 54);
        assertEquals(guest.getNickname(), rowName(list, 0));
        client.disconnect();
        // Disconnecting removes the row again: back to 53.
        awaitUntil(() -> list.getAdapter().getItemCount() == 53);

        // One whose likes changed while listed (a like on their live changes no row) leaves it too.
        Usuario live = LiveTestSupport.liveUser("users-live-new", "{}");
        // The live user's connection adds a row: 54.
        awaitUntil(() -> list.getAdapter().getItemCount() == 54);
        // The like is sent from the app's own socket with the live user's id.
        ChatApplication.getInstance().getSocketManager().emit("likeLive", live.getId());
        // Waiting for the stream's likes to reach 1 ensures the like was handled before the client
        // closes.
        awaitUntil(() -> LiveTestSupport.streams().get(0).getLikes() == 1);
        LiveTestSupport.closeClients();
        // Closing the live user's client drops the row: back to 53.
        awaitUntil(() -> list.getAdapter().getItemCount() == 53);
    }

    @Test
    public void tapOpensPlayerForLiveUserElseUserDialog() throws Exception {
        TestSession.signIn("users-tap", 0, "user");
        // Only this user has live set, and that flag decides which tap target opens.
        TestSession.otherUser("users-live", "{\"online\":true,\"nickname\":\"@envivo\",\"live\":true}");
        TestSession.otherUser("users-quiet", "{\"online\":true,\"nickname\":\"@tranquilo\"}");
        MainActivity main = TestSession.openTab(R.id.nav_users_room);
        RecyclerView list = main.findViewById(R.id.usersRoomsRecyclerView);
        // Three rows: the signed-in user and the two others.
        awaitUntil(() -> list.getAdapter().getItemCount() == 3);

        // Order: the guest (me) first, then the live user.
        assertEquals("@envivo", rowName(list, 1));
        TestSession.row(list, 1).performClick();
        // The tap shows the player frame at once, with no polling needed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.playerFramePrincipal).getVisibility());
        assertEquals("@envivo", ((TextView) main.findViewById(R.id.nombreUsuario)).getText().toString());

        TestSession.row(list, 2).performClick();
        // The user without live opens a UserDialog, and it is showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
