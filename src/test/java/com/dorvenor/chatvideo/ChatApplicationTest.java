/*
 * Checks that a roomUpdated event replaces ChatApplication's current room only when it is the same
 * room. The app's user joins the default room. The current room is then swapped for a foreign one
 * while a second user comes online, and restored while a third does. Every socket opened for the
 * other users is tracked, so tearDown disconnects them along with the app's own socket.
 */
package com.dorvenor.chatvideo;

import static org.junit.Assert.assertEquals;

import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.viewmodel.SplashViewModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

/** The app-wide state follows the server's roomUpdated events. */
@RunWith(RobolectricTestRunner.class)
public class ChatApplicationTest {

    /**
     * Socket clients of the other users, kept so tearDown can close them.
     */
    private final List<Socket> others = new ArrayList<>();

    @After
    public void tearDown() {
        others.forEach(Socket::disconnect);
        // The app's socket lives in the singleton, and would otherwise stay connected into the
        // next test.
        ChatApplication.getInstance().desconectarSocket();
    }

    private Usuario signIn(String androidId) throws Exception {
        // Find-or-create by Android id; calling again with the same id gives the same user.
        return BackendServer.await(new SplashViewModel(ChatApplication.getInstance()).findOrCreateByAAIDCountry(androidId)).getUser();
    }

    /** Another user comes online, which makes the server send roomUpdated for the default room. */
    private void connectOther(String androidId) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives each extra user a connection of its own, not one shared with the app's
        // socket.
        options.forceNew = true;
        // The server learns which user a socket belongs to from the userId query parameter.
        options.query = "userId=" + signIn(androidId).getId();
        Socket socket = IO.socket(URI.create(BuildConfig.BACKEND_URL), options);
        others.add(socket);
        socket.connect();
    }

    @Test
    public void roomUpdatedReplacesOnlyTheCurrentRoom() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        ChatApplication app = ChatApplication.getInstance();
        app.initSocket(signIn("room-test-a"));
        Room joined = BackendServer.await(app.getCurrentRoom());
        // Waits for a count of 1, so the counts of 2 and 3 below can only come from the users
        // added later.
        BackendServer.awaitUntil(() -> app.getCurrentRoom().getValue().getNumberOfUsers() == 1);

        // The user has moved to another room here: an update of the default room leaves it.
        Room other = new Gson().fromJson("{\"id\":\"otra\",\"name\":\"Otra\"}", Room.class);
        app.setCurrentRoom(other);
        connectOther("room-test-b");
        // updateRoom reaching 2 users shows that the roomUpdated event has been handled, even
        // though the current room was left alone.
        BackendServer.awaitUntil(() -> app.getUpdateRoom().getValue() != null && app.getUpdateRoom().getValue().getNumberOfUsers() == 2);
        assertEquals("otra", app.getCurrentRoom().getValue().getId());

        // Back in the default room: its update replaces the current room.
        app.setCurrentRoom(joined);
        connectOther("room-test-c");
        // Three users: the app plus the clients of room-test-b and room-test-c.
        BackendServer.awaitUntil(() -> app.getCurrentRoom().getValue().getNumberOfUsers() == 3);
        assertEquals(joined.getId(), app.getCurrentRoom().getValue().getId());
    }
}
