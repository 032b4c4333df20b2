/*
 * Checks the rooms tab and RoomViewModel against BackendServer. The room list must follow rooms
 * created or deleted by direct requests, and tapping a row must move the current room. The add
 * button has to enforce the likes minimum on the client, the server must refuse creation below it,
 * and deleting a room must send its users back to the default room. setUp starts and resets the
 * backend before every test, and each test signs in under its own id. Every check reads the
 * application's LiveData or polls the list, since updates arrive asynchronously from the server.
 */
package com.dorvenor.chatvideo.fragment;

import static com.dorvenor.chatvideo.BackendServer.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.viewmodel.RoomViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The rooms tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomsFragmentTest {

    /**
     * The application singleton whose getCurrentRoom, getUsuario and getConfig values the
     * assertions read; getValue gives the latest posted value.
     */
    private final ChatApplication app = ChatApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
    }

    /**
     * Rows render as "name (user count)", as the assertions below expect, for example "General
     * (1)".
     */
    private static String rowName(RecyclerView list, int position) {
        return ((TextView) TestSession.row(list, position).findViewById(R.id.room_name)).getText().toString();
    }

    @Test
    public void listFollowsRoomsCreatedAndDeletedElsewhere() throws Exception {
        TestSession.signIn("rooms-a", 0, "user");
        Usuario other = TestSession.otherUser("rooms-b", "{\"likes\":100}");
        RecyclerView list = TestSession.openTab(R.id.nav_rooms).findViewById(R.id.roomsRecyclerView);
        // One row at first: after a reset only the default room, "General", exists.
        awaitUntil(() -> list.getAdapter().getItemCount() == 1);

        // Created by another account with 100 likes, not by the signed-in user with 0, so the list
        // can only learn of it through the server.
        Room room = TestSession.createRoom(other.getId(), "Musica");
        awaitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The new room sits at position 1 with nobody in it, so its count is 0.
        assertEquals("Musica (0)", rowName(list, 1));

        // Deleted with a raw request, not through the UI, so the row can only disappear on a
        // server push.
        TestSession.request("DELETE", "api/rooms/" + room.getId(), null, null);
        awaitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The default room counts 1: the signed-in user.
        assertEquals("General (1)", rowName(list, 0));
    }

    @Test
    public void tappingRoomSwitchesCurrentRoom() throws Exception {
        TestSession.signIn("rooms-c", 0, "user");
        Room sports = TestSession.createRoom(TestSession.otherUser("rooms-d", "{\"likes\":100}").getId(), "Deportes");
        RecyclerView list = TestSession.openTab(R.id.nav_rooms).findViewById(R.id.roomsRecyclerView);
        // Two rows: General and Deportes.
        awaitUntil(() -> list.getAdapter().getItemCount() == 2);

        TestSession.row(list, 1).performClick();
        // Advances the main looper by 600 ms so delayed work posted by the tap runs before the
        // polling starts.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The server moved the user: its joinedRoom/roomUpdated carry the new count.
        awaitUntil(() -> app.getCurrentRoom().getValue().getId().equals(sports.getId())
                && app.getCurrentRoom().getValue().getNumberOfUsers() == 1);
        // Once the switch's wait ends the list shows again, with the new room's count.
        awaitUntil(() -> list.getVisibility() == View.VISIBLE && rowName(list, 1).equals("Deportes (1)"));
    }

    @Test
    public void createRoomRefusedBelowLikesMinimumAcceptedAbove() throws Exception {
        Usuario me = TestSession.signIn("rooms-e", 0, "user");
        MainActivity main = TestSession.openTab(R.id.nav_rooms);
        View fab = main.findViewById(R.id.fbAgregarSala);
        // Read from the app's config rather than fixed, so the test follows whatever minimum the
        // config carries.
        int minimum = app.getConfig().getLikes_create_Sala();

        fab.performClick();
        // The user has 0 likes, so the tap must only toast the minimum followed by the
        // min_likes_create text, separated by one space.
        assertEquals(minimum + " " + main.getString(R.string.min_likes_create), ShadowToast.getTextOfLatestToast());
        // No create dialog opened on the refused tap.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The server's own-user event brings the new likes; the button then opens the dialog.
        TestSession.patch(me.getId(), "{\"likes\":" + minimum + "}");
        // A tap before this wait would still see the old likes value and be refused again.
        awaitUntil(() -> app.getUsuario().getValue().getLikes() == minimum);
        fab.performClick();
        // The latest dialog is now the create-room dialog opened by the second tap.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_roomname)).setText("Mi Sala");
        dialog.findViewById(R.id.button_accept).performClick();

        // The assertion expects "MiSala" for the typed "Mi Sala", with the space gone, and the
        // creator as the room's only user.
        awaitUntil(() -> "MiSala".equals(app.getCurrentRoom().getValue().getName())
                && app.getCurrentRoom().getValue().getNumberOfUsers() == 1);
        // A successful creation dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serverRefusesBelowLikesAndDeletingMovesUsersHome() throws Exception {
        // 10 in the second argument is, by this test's expectation, below the creation minimum.
        Usuario poor = TestSession.signIn("rooms-f", 10, "user");
        // Built directly, with no fragment, so its calls go straight to the backend.
        RoomViewModel viewModel = new RoomViewModel();
        String general = app.getCurrentRoom().getValue().getId();

        // BackendServer.await blocks until the view model's asynchronous result arrives.
        Result<Room> refused = BackendServer.await(viewModel.createRoom(poor.getId(), "Sala"));
        assertFalse(refused.isSuccess());
        // The server's refusal carries the error key min_likes_create, the same name as the
        // client-side toast string.
        assertEquals("min_likes_create", refused.getError());
        // The refused creation added nothing: only General is listed.
        assertEquals(1, BackendServer.await(viewModel.getRooms()).size());

        // The users of a deleted room are sent back to the default room.
        Room other = TestSession.createRoom(TestSession.otherUser("rooms-g", "{\"likes\":100}").getId(), "Otra");
        viewModel.changeRoom(other.getId());
        // The move must be confirmed before the deletion, otherwise the later wait would pass
        // without any move home.
        awaitUntil(() -> app.getCurrentRoom().getValue().getId().equals(other.getId()));
        TestSession.request("DELETE", "api/rooms/" + other.getId(), null, null);
        // After deletion the user is back in General, its count restored to 1.
        awaitUntil(() -> app.getCurrentRoom().getValue().getId().equals(general)
                && app.getCurrentRoom().getValue().getNumberOfUsers() == 1);
    }
}
