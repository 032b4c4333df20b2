/*
 * Builds test state through the app's own UsuarioRepository and the backend's test-only endpoints.
 * signIn creates a user with country es, patches its likes and role, stores user and config in
 * ChatApplication and opens its socket. otherUser creates users with country mx that have no
 * socket. request is the raw HTTP call the other helpers share. openTab and row drive the UI under
 * Robolectric.
 */
package com.dorvenor.chatvideo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioConfig;
import com.dorvenor.chatvideo.repository.UsuarioRepository;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Set-up for the tests of rooms, users in a room, admin and the user dialog: a signed-in user with
 * the socket open (as SplashActivity leaves it), other users known to the backend only, and the
 * backend's test-only calls.
 */
public final class TestSession {

    private TestSession() {
    }

    /**
     * The user of this Android id, with the likes and role given, signed in: user and config kept
     * by ChatApplication, socket open, current room from joinedRoom.
     */
    public static Usuario signIn(String aaid, int likes, String rol) throws Exception {
        UsuarioConfig session = BackendServer.await(new UsuarioRepository().findOrCreateByAAIDCountry(aaid, "es"));
        // rol is inserted into the JSON unescaped, so it must hold no quotes; likes goes in as a
        // bare number.
        Usuario user = patch(session.getUser().getId(), "{\"likes\":" + likes + ",\"rol\":\"" + rol + "\"}");
        ChatApplication app = ChatApplication.getInstance();
        // Config and user are set before initSocket, the same state the splash leaves behind.
        app.setConfig(session.getConfig());
        app.setUsuario(user);
        app.initSocket(user);
        // Waits up to 30 s for joinedRoom to set the current room and for the user LiveData to be
        // filled.
        BackendServer.awaitUntil(() -> app.getCurrentRoom().getValue() != null && app.getUsuario().getValue() != null);
        return user;
    }

    /** Another user, with the fields of the JSON object set on the backend; no client of its own. */
    public static Usuario otherUser(String aaid, String json) throws Exception {
        UsuarioConfig created = BackendServer.await(new UsuarioRepository().findOrCreateByAAIDCountry(aaid, "mx"));
        // The patch returns the updated user, so the caller sees the JSON fields already applied.
        return patch(created.getUser().getId(), json);
    }

    /** Sets fields of a user on the backend (test-only call) and answers the updated user. */
    public static Usuario patch(String userId, String json) throws Exception {
        String body = request("POST", "test/usuarios/" + userId, "application/json", json);
        // The test endpoint answers with a Result wrapper; getData unwraps the user from it.
        return new Gson().<Result<Usuario>>fromJson(body, new TypeToken<Result<Usuario>>() {}.getType()).getData();
    }

    /** A room made by another client, as the REST API makes it. */
    public static Room createRoom(String ownerId, String name) throws Exception {
        // ownerId and name are sent without form encoding, so they must hold no characters such as
        // & or = or spaces.
        String body = request("POST", "api/rooms", "application/x-www-form-urlencoded", "owner=" + ownerId + "&name=" + name);
        return new Gson().<Result<Room>>fromJson(body, new TypeToken<Result<Room>>() {}.getType()).getData();
    }

    /**
     * The body and its content type go together: a null body sends nothing and the type is
     * ignored.
     */
    public static String request(String method, String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BuildConfig.BACKEND_URL + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For error statuses getInputStream throws IOException, so a failed call surfaces as an
        // exception, not as a body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    /** MainActivity (terms already accepted) showing the fragment of a bottom-navigation tab. */
    public static MainActivity openTab(int navItemId) {
        // commit writes the preference synchronously, so it is set before MainActivity reads it
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE).edit()
                .putBoolean("TOS_ACCEPTED", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(navItemId);
        // Idling runs the pending fragment transaction, so the chosen tab's fragment is attached
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The row view an adapter makes for a position, bound as the list would bind it. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a fresh holder outside the RecyclerView's layout, so a row can be read
        // even if the list never laid it out.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
