/*
 * Helpers for the live-stream tests, sharing one static list of socket clients. client opens a
 * connection for a user and waits until it connects. liveUser makes another user, emits startLive
 * on that user's client, then polls GET api/streams until that user's live appears. closeClients
 * has to run after each test, or the sockets stay connected across tests because the list is
 * static.
 */
package com.dorvenor.chatvideo;

import static com.dorvenor.chatvideo.BackendServer.awaitUntil;

import com.dorvenor.chatvideo.model.Live;
import com.dorvenor.chatvideo.model.Usuario;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Set-up for the lives tests: another user's own client on the backend's socket (going live,
 * watching), and the lives as the server lists them.
 */
public final class LiveTestSupport {

    private static final List<Socket> clients = new ArrayList<>();

    private LiveTestSupport() {
    }

    /** A connected socket client of this user, as that user's app would have. */
    public static Socket client(Usuario user) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "userId=" + user.getId();
        Socket socket = IO.socket(URI.create(BuildConfig.BACKEND_URL), options);
        socket.connect();
        clients.add(socket);
        // awaitUntil pumps the main looper while it waits, for at most 30 s.
        awaitUntil(socket::connected);
        return socket;
    }

    /** Another user, live from a client of their own. */
    public static Usuario liveUser(String aaid, String json) throws Exception {
        Usuario owner = TestSession.otherUser(aaid, json);
        client(owner).emit("startLive");
        // Polls the REST list rather than waiting for an event, and matches the live by owner id.
        awaitUntil(() -> streams().stream().anyMatch(l -> l.getOwner().getId().equals(owner.getId())));
        return owner;
    }

    /** The lives now (GET api/streams). */
    public static List<Live> streams() {
        try {
            return new Gson().fromJson(TestSession.request("GET", "api/streams", null, null),
                    new TypeToken<List<Live>>() {}.getType());
        } catch (Exception e) {
            // Checked exceptions are wrapped, so streams can be called inside the awaitUntil
            // lambda.
            throw new IllegalStateException(e);
        }
    }

    /** The user's record on the backend. */
    public static Usuario fetch(String id) throws Exception {
        return new Gson().fromJson(TestSession.request("GET", "api/usuarios/" + id, null, null), Usuario.class);
    }

    /** Closes the clients made here. */
    public static void closeClients() {
        for (Socket socket : clients) {
            socket.disconnect();
        }
        clients.clear();
    }
}
