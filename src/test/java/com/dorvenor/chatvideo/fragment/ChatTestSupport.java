/*
 * Shared setup for the chat fragment tests. Each test starts from a reset backend, creates users
 * through the app's own view models, opens extra socket clients for other users, and starts
 * MainActivity on the Chat tab. closeAll tears down every extra socket, the activity and the
 * application's socket, so no connection carries over from one test to the next. The static
 * helpers patch, with, find, fetch and json build or inspect data for the tests.
 */
package com.dorvenor.chatvideo.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.BuildConfig;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioConfig;
import com.dorvenor.chatvideo.viewmodel.PerfilViewModel;
import com.dorvenor.chatvideo.viewmodel.SplashViewModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Signs users in on the backend stand-in and opens the Chat tab of MainActivity as one of them. */
abstract class ChatTestSupport {

    /**
     * Sockets opened by connect, kept so closeAll can disconnect them.
     */
    final List<Socket> others = new ArrayList<>();
    /**
     * Stays null until openChat runs; closeAll checks for that.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        // The reset clears any state left on the already-running server by earlier tests.
        BackendServer.reset();
    }

    @After
    public void closeAll() {
        others.forEach(Socket::disconnect);
        if (controller != null) {
            // The activity is driven through its lifecycle in order before the app socket is
            // closed.
            controller.pause().stop().destroy();
        }
        ChatApplication.getInstance().desconectarSocket();
    }

    static UsuarioConfig signIn(String androidId) throws Exception {
        // await blocks until the view model's asynchronous result arrives and returns it.
        return BackendServer.await(new SplashViewModel(ChatApplication.getInstance()).findOrCreateByAAIDCountry(androidId));
    }

    /** A registered (non-guest) user: nickname "@" + name. */
    static Usuario registered(String androidId, String name) throws Exception {
        Usuario user = signIn(androidId).getUser();
        // getData is the user as updated by the nickname change.
        return BackendServer.await(new PerfilViewModel().updateNickname(user.getId(), name)).getData();
    }

    /** Another client of the user, speaking the socket protocol directly. */
    Socket connect(Usuario user) throws Exception {
        IO.Options options = new IO.Options();
        // With forceNew, each call opens its own connection instead of sharing one with other
        // sockets to the same URL, including the app's own.
        options.forceNew = true;
        // The server gets the user's id through the connection query.
        options.query = "userId=" + user.getId();
        Socket socket = IO.socket(URI.create(BuildConfig.BACKEND_URL), options);
        others.add(socket);
        socket.connect();
        // Returns only once the socket reports connected, so emits right after this are not sent
        // before the connection exists.
        BackendServer.awaitUntil(socket::connected);
        return socket;
    }

    static Message text(Usuario from, String content) {
        return new Message(from.getNickname(), from.getId(), from.getPicURL(), content, Message.MessageType.OUTGOING, from.getColorMessage());
    }

    /** Signs in as this user (with the sign-in's config), connects, and opens MainActivity on the Chat tab. */
    ChatFragment openChat(Usuario user) throws Exception {
        ChatApplication app = ChatApplication.getInstance();
        // Signing in again with the user's AAID supplies the config that the app then uses.
        app.setConfig(signIn(user.getAAID()).getConfig());
        app.setUsuario(user);
        app.initSocket(user);
        // Waits until the app has a current room before the activity is built.
        BackendServer.awaitUntil(() -> app.getCurrentRoom().getValue() != null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment in fragment_container is cast to ChatFragment, so the cast throws if
        // another tab is shown there.
        return (ChatFragment) controller.get().getSupportFragmentManager().findFragmentById(com.dorvenor.chatvideo.R.id.fragment_container);
    }

    /** Sets fields of the user on the server (test-only route), e.g. {"likes":21}; returns the user. */
    static Usuario patch(Usuario user, String json) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BuildConfig.BACKEND_URL + "test/usuarios/" + user.getId()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes());
        try (java.io.InputStream in = c.getInputStream()) {
            // The reply wraps the updated user in a "data" field.
            com.google.gson.JsonObject result = new Gson().fromJson(new String(in.readAllBytes()), com.google.gson.JsonObject.class);
            return new Gson().fromJson(result.get("data"), Usuario.class);
        }
    }

    /** The user with some fields changed, as the server would send it. */
    static Usuario with(Usuario user, String field, Object value) {
        com.google.gson.JsonObject json = new Gson().toJsonTree(user).getAsJsonObject();
        // The field is replaced with the value's JSON tree, so any value that Gson can serialize
        // works.
        json.add(field, new Gson().toJsonTree(value));
        return new Gson().fromJson(json, Usuario.class);
    }

    /** The first view of this class in the tree, or null. */
    static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        // The root itself is checked first, then the children in order, depth-first.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** GETs a URL; null when it doesn't answer 200. */
    static byte[] fetch(String url) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // getResponseCode sends the request; for any status other than 200 the body is never read.
        if (c.getResponseCode() != 200) return null;
        try (java.io.InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static String json(Object o) {
        return new Gson().toJson(o);
    }
}
