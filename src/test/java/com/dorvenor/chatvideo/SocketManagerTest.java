/*
 * Signs in a user, opens a SocketManager for them and watches it through a
 * ConnectionStatusRepository. The first joinedRoom payload must be a room with one user, and the
 * event named by the user's own id must carry the user as online. The status must reach CONNECTED,
 * then DISCONNECTED after disconnect. Socket events arrive on socket threads, so blocking queues
 * pass each event's first argument to the test thread.
 */
package com.dorvenor.chatvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.UserUpdateEvent;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.repository.ConnectionStatusRepository;
import com.dorvenor.chatvideo.viewmodel.SplashViewModel;
import com.dorvenor.chatvideo.utils.SocketManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The socket as the sign-in and ChatApplication open it: joinedRoom, the own-id update and the connection state. */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
    }

    @Test
    public void connectsJoinsDefaultRoomAndReportsState() throws Exception {
        Usuario user = BackendServer.await(new SplashViewModel(RuntimeEnvironment.getApplication())
                .findOrCreateByAAIDCountry("android-id-2")).getUser();
        SocketManager socketManager = new SocketManager();
        // Made before initSocket, so no state change of this connection is missed.
        ConnectionStatusRepository status = new ConnectionStatusRepository(socketManager);
        BlockingQueue<Object> joined = new LinkedBlockingQueue<>();
        BlockingQueue<Object> updated = new LinkedBlockingQueue<>();

        socketManager.initSocket(user);
        // Listeners are added after initSocket, and the queues keep each payload until it is
        // polled.
        socketManager.on("joinedRoom", args -> joined.add(args[0]));
        socketManager.on(user.getId(), args -> updated.add(args[0]));

        // poll gives null after 10 s without an event; the room is then null and the next line
        // fails the test.
        Room room = new Gson().fromJson((String) joined.poll(10, TimeUnit.SECONDS), Room.class);
        assertEquals(1, room.getNumberOfUsers());
        // The payload is a JSON string of a UserUpdateEvent that wraps the user.
        Usuario me = new Gson().fromJson((String) updated.poll(10, TimeUnit.SECONDS), UserUpdateEvent.class).getUser();
        assertTrue(me.isOnline());
        BackendServer.awaitUntil(() -> status.getConnectionStatus().getValue() == ConnectionStatus.CONNECTED);
        assertTrue(socketManager.isConnected());

        socketManager.disconnect();
        BackendServer.awaitUntil(() -> status.getConnectionStatus().getValue() == ConnectionStatus.DISCONNECTED);
    }
}
