/*
 * Checks the profile screen against a local backend and the app's local database. Each test signs
 * in through SplashViewModel with its own id, which puts a server user on ChatApplication, then
 * opens PerfilActivity and acts on its views. Results are checked in up to three places:
 * app.getUsuario(), the server's user JSON read by serverUser, and the database through
 * onDatabase. Setup and teardown empty the blocked and followed lists, and teardown disconnects
 * the app socket, so no test sees another's rows or connection.
 */
package com.dorvenor.chatvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.BuildConfig;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioBloqueado;
import com.dorvenor.chatvideo.model.UsuarioSuscrito;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;
import com.dorvenor.chatvideo.repository.UsuarioSuscritoRepository;
import com.dorvenor.chatvideo.utils.Preferences;
import com.dorvenor.chatvideo.viewmodel.SplashViewModel;
import com.google.gson.Gson;
import com.melvora.data.media.MiMedia;
import com.melvora.presentation.picker.MediaPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The profile screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PerfilActivityTest {

    /**
     * The process-wide application object holds the signed-in user and the socket the screen
     * reads, so tests set and inspect it directly.
     */
    private final ChatApplication app = ChatApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // The lists are also emptied in tearDown, so rows from a failed run do not reach the next
        // test.
        vaciarListas();
    }

    @After
    public void tearDown() throws Exception {
        // The application object outlives each activity, so a socket opened in one test is closed
        // here rather than left connected.
        app.desconectarSocket();
        vaciarListas();
    }

    // The database outlives a test: every test starts and ends with no blocked or followed users.
    private static void vaciarListas() throws Exception {
        // Listing and removing both run inside one task submitted to the read executor, off the
        // main thread, and the call blocks until it is done.
        onDatabase(() -> {
            UsuarioBloqueadoRepository bloqueados = new UsuarioBloqueadoRepository();
            for (UsuarioBloqueado bloqueado : bloqueados.getUsuariosBloqueados()) {
                bloqueados.desbloquearUsuario(bloqueado);
            }
            UsuarioSuscritoRepository suscritos = new UsuarioSuscritoRepository();
            for (UsuarioSuscrito suscrito : suscritos.getUsuariosSuscritos()) {
                suscritos.removeSuscription(suscrito.getId());
            }
            return null;
        });
    }

    private Usuario signIn(String androidId) throws Exception {
        // Each test passes its own id, so the users created on the server never overlap between
        // tests.
        Usuario user = BackendServer.await(new SplashViewModel(app).findOrCreateByAAIDCountry(androidId)).getUser();
        app.setUsuario(user);
        // setUsuario may deliver the value later, so this waits until the app holds this same
        // instance before any screen opens.
        BackendServer.awaitUntil(() -> app.getUsuario().getValue() == user);
        return user;
    }

    private static Usuario serverUser(String id) throws Exception {
        // Fetches the user straight from the server's api/usuarios path with a plain URL request,
        // outside the app's own code, so assertions see what the server stored.
        try (InputStreamReader in = new InputStreamReader(new URL(BuildConfig.BACKEND_URL + "api/usuarios/" + id).openStream())) {
            return new Gson().fromJson(in, Usuario.class);
        }
    }

    private static <T> T onDatabase(Callable<T> query) throws Exception {
        // Blocks the test thread until the callable has run on the read executor and returns its
        // result; failures come back wrapped by Future.get.
        return AppDatabase.databaseReadExecutor.submit(query).get();
    }

    private static PerfilActivity open() {
        // Idling after setup runs the posted work, so the profile shows its loaded state before
        // the test acts.
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return perfil;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoBecomesTheUsersPicture() throws Exception {
        Usuario user = signIn("perfil-photo");
        File photo = File.createTempFile("perfil", ".jpg");
        // A 200 by 200 solid blue bitmap, compressed at quality 90 into the temp file, serves as
        // the picked photo.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PerfilActivity perfil = open();

        perfil.findViewById(R.id.pic_button).performClick();
        // The picture button must start MediaPickerActivity for a result; the test answers that
        // request itself with the intent it recorded.
        ShadowActivity.IntentForResult picker = shadowOf(perfil).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<MiMedia> picked = new ArrayList<>();
        picked.add(new MiMedia(photo.getPath()));
        // Returns the temp file as a single MiMedia under "selected_media"; the upload starts at
        // once, as the visible animation shows.
        shadowOf(perfil).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selected_media", picked));
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.upload_anim).getVisibility());

        // The toast marks the end of the upload, and its text must be the success message rather
        // than an error.
        BackendServer.awaitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(perfil.getString(R.string.pic_updated), ShadowToast.getTextOfLatestToast());
        String picURL = app.getUsuario().getValue().getPicURL();
        // The new URL must point under the backend's uploads path and match the picture URL the
        // server stored.
        assertTrue(picURL.startsWith(BuildConfig.BACKEND_URL + "uploads/"));
        assertEquals(picURL, serverUser(user.getId()).getPicURL());
        // The animation ends once the action posted for a second later has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, perfil.findViewById(R.id.upload_anim).getVisibility());
    }

    @Test
    public void nicknameSavedAndTakenNameRefused() throws Exception {
        // The first user takes the name, so the second user can be refused it.
        signIn("perfil-nick-other");
        Usuario other = app.getUsuario().getValue();
        PerfilActivity first = open();
        changeNickname(first, "nombreNuevo");
        // The name is typed without a leading @ and is stored with one.
        BackendServer.awaitUntil(() -> "@nombreNuevo".equals(app.getUsuario().getValue().getNickname()));
        assertEquals("@nombreNuevo", serverUser(other.getId()).getNickname());

        Usuario user = signIn("perfil-nick");
        PerfilActivity perfil = open();
        Dialog dialog = changeNickname(perfil, "nombreNuevo");
        BackendServer.awaitUntil(() -> perfil.getString(R.string.user_taken).equals(ShadowToast.getTextOfLatestToast()));
        // The dialog stays open for another name, and the user keeps theirs.
        assertTrue(dialog.isShowing());
        assertEquals(user.getNickname(), serverUser(user.getId()).getNickname());
    }

    /**
     * Opens the edit dialog, types the name and accepts; it returns the dialog so callers can
     * check whether it stayed open.
     */
    private static Dialog changeNickname(PerfilActivity perfil, String nickname) {
        perfil.findViewById(R.id.editusername).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_username)).setText(nickname);
        dialog.findViewById(R.id.button_accept).performClick();
        return dialog;
    }

    @Test
    public void serverSwitchChangesUserLocalSwitchChangesPreference() throws Exception {
        Usuario user = signIn("perfil-switch");
        PerfilActivity perfil = open();
        // A new user allows calls, so the click below turns calls off.
        assertTrue(user.isAllowCalls());

        // The call switch is saved on the server: the local user updates, and the server record
        // shows calls off while private messages stay allowed.
        perfil.findViewById(R.id.call_switch).performClick();
        BackendServer.awaitUntil(() -> !app.getUsuario().getValue().isAllowCalls());
        assertFalse(serverUser(user.getId()).isAllowCalls());
        assertTrue(serverUser(user.getId()).isAllowPM());

        // The picture switch writes only a local preference, which starts true and is read back at
        // once without waiting.
        assertTrue(Preferences.getPreferenceBoolean(perfil, "SENDER_PIC_ENABLED"));
        perfil.findViewById(R.id.pic_switch).performClick();
        assertFalse(Preferences.getPreferenceBoolean(perfil, "SENDER_PIC_ENABLED"));
    }

    @Test
    public void unblockedUserLeavesListCardAndDatabase() throws Exception {
        signIn("perfil-block");
        UsuarioBloqueado bloqueado = new UsuarioBloqueado();
        bloqueado.setId("bloqueado-1");
        bloqueado.setNickname("@molesto");
        UsuarioBloqueadoRepository repository = new UsuarioBloqueadoRepository();
        // The blocked row is written before the screen opens, so the list loads it on start.
        onDatabase(() -> {
            repository.bloquearUsuario(bloqueado);
            return null;
        });
        PerfilActivity perfil = open();
        RecyclerView list = perfil.findViewById(R.id.rvUsuariosBloqueados);
        BackendServer.awaitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.blocked_cardView).getVisibility());
        // The followed list is empty, so its card is hidden.
        assertEquals(View.GONE, perfil.findViewById(R.id.suscritos_cardView).getVisibility());

        // Without a measure and layout pass the RecyclerView binds no items, and
        // findViewHolderForAdapterPosition would find nothing to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDesbloquear).performClick();
        // Each unblock asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The list and card are already updated after the idle, while the database delete runs on
        // another thread and is waited on.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, perfil.findViewById(R.id.blocked_cardView).getVisibility());
        BackendServer.awaitUntil(() -> {
            try {
                return onDatabase(() -> repository.getUsuarioBloqueadoById("bloqueado-1")) == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void unfollowedUserLeavesListAndDatabase() throws Exception {
        signIn("perfil-follow");
        UsuarioSuscritoRepository repository = new UsuarioSuscritoRepository();
        onDatabase(() -> {
            // The followed row is written before the screen opens, with an empty third argument.
            repository.addSuscription("seguido-1", "@estrella", "");
            return null;
        });
        PerfilActivity perfil = open();
        RecyclerView list = perfil.findViewById(R.id.rvUsuariosSuscritos);
        BackendServer.awaitUntil(() -> list.getAdapter().getItemCount() == 1);

        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRemoveSub).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Unlike the blocked list, the followed list's count is waited on, because it drops to
        // zero only after the confirmation has been handled.
        BackendServer.awaitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, perfil.findViewById(R.id.suscritos_cardView).getVisibility());
        BackendServer.awaitUntil(() -> {
            try {
                return !onDatabase(() -> repository.isSuscribed("seguido-1"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void supportFormReachesServerOnlyWithValidEmail() throws Exception {
        Usuario user = signIn("perfil-support");
        PerfilActivity perfil = open();
        perfil.findViewById(R.id.support_button).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText email = form.findViewById(R.id.emailText);
        ((EditText) form.findViewById(R.id.messageText)).setText("No puedo cambiar mi foto de perfil");

        // An address without @ is refused on the device: the field shows email_again, and the
        // server check below proves it was never sent.
        email.setText("sin-arroba");
        form.findViewById(R.id.btnSend).performClick();
        assertEquals(perfil.getString(R.string.email_again), email.getError().toString());

        email.setText("yo@example.com");
        form.findViewById(R.id.btnSend).performClick();
        // The form closes only after a valid send.
        BackendServer.awaitUntil(() -> !form.isShowing());
        // The server's test/soporte path returns what it received; re-serialising it with Gson
        // gives one JSON string to search for the user id and message.
        try (InputStreamReader in = new InputStreamReader(new URL(BuildConfig.BACKEND_URL + "test/soporte").openStream())) {
            String received = new Gson().toJson(new Gson().fromJson(in, Object.class));
            assertTrue(received.contains(user.getId()));
            assertTrue(received.contains("No puedo cambiar mi foto de perfil"));
            assertFalse(received.contains("sin-arroba"));
        }
    }

    @Test
    public void logOutDisconnectsAndReturnsToSplash() throws Exception {
        Usuario user = signIn("perfil-logout");
        // Opens the app socket first, so logging out has a live connection to close.
        app.initSocket(user);
        BackendServer.awaitUntil(() -> app.getSocketManager().isConnected());
        PerfilActivity perfil = open();

        perfil.findViewById(R.id.log_out_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BackendServer.awaitUntil(() -> !app.getSocketManager().isConnected());
        // Logging out must start SplashActivity and finish the profile; the second
        // getNextStartedActivity returning null shows exactly one activity was started.
        Intent next = shadowOf(perfil).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(perfil.isFinishing());
        assertNull(shadowOf(perfil).getNextStartedActivity());
    }
}
