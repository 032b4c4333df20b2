/*
 * Covers the chat's media paths with Ana in the chat and Beto's socket collecting every room
 * "message" event into a queue. nextMessage then waits for and parses one of those events. GIFs
 * come from the picker dialog, and photos go through the mod_photo upload, which can refuse them,
 * fail or accept them, and still send when the chat is left mid-upload. Voice messages have their
 * duration set through ShadowMediaPlayer. The lives bar is toggled through the test/live endpoint,
 * and the silenced banner is driven by ChatApplication.setUsuario. Native graphics mode makes
 * Bitmap.compress write real JPEG bytes, and uploaded files are fetched back so their leading
 * bytes can be checked.
 */
package com.dorvenor.chatvideo.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.BuildConfig;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.model.Usuario;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.melvora.data.media.MiMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.Socket;

/** GIFs, photos through the moderation upload, voice messages, the lives bar, the silenced banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaTest extends ChatTestSupport {

    /**
     * The socket's listener fills this queue from its own thread while the test thread polls it,
     * which a LinkedBlockingQueue allows.
     */
    private final BlockingQueue<Object> room = new LinkedBlockingQueue<>();

    /** Ana (with the likes for the photo button) in the chat, Beto listening to the room. */
    private ChatFragment openAsAna(String prefix) throws Exception {
        Usuario ana = registered(prefix + "-ana", "anaana");
        Socket beto = connect(registered(prefix + "-beto", "betobeto"));
        // The listener is registered before Ana opens the chat, so none of her sends can be
        // missed.
        beto.on("message", args -> room.add(args[0]));
        // Ana's likes are changed to 21 before the chat opens, which the photo test relies on to
        // find the photo button visible.
        return openChat(patch(ana, "{\"likes\":21}"));
    }

    private Message nextMessage() throws InterruptedException {
        BackendServer.awaitUntil(() -> !room.isEmpty());
        // poll removes the head of the queue, so each call takes exactly one room message. Each
        // event is a JSON string that Gson turns into a Message.
        return new Gson().fromJson((String) room.poll(), Message.class);
    }

    @Test
    public void gifFromThePickerArrivesAsImageMessage() throws Exception {
        ChatFragment chat = openAsAna("gif");
        chat.getView().findViewById(R.id.add_gif).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a DialogFragment found in the activity's fragment manager by its
        // "giphy_dialog" tag, after the idle has shown it.
        DialogFragment giphy = (DialogFragment) chat.requireActivity().getSupportFragmentManager().findFragmentByTag("giphy_dialog");
        RecyclerView grid = find(giphy.getDialog().getWindow().getDecorView(), RecyclerView.class);
        // The grid fills in asynchronously, so the test waits for at least one item before tapping
        // the first.
        BackendServer.awaitUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();

        Message gif = nextMessage();
        assertEquals(Message.ContentType.IMAGE, gif.getContentType());
        assertTrue(gif.getImageUrl().startsWith(BuildConfig.BACKEND_URL + "giphy/"));
        // The first 6 bytes of the served file must be the GIF89a signature, which shows a real
        // GIF was stored.
        assertArrayEquals("GIF89a".getBytes(), java.util.Arrays.copyOf(fetch(gif.getImageUrl()), 6));
        // The chat was empty, so the GIF is at index 0 of Ana's own list.
        assertEquals(Message.ContentType.IMAGE, chat.messagesList.get(0).getContentType());
    }

    private static File jpeg(String name, int width, int height) throws Exception {
        // Makes a bitmap of the given size filled with one color and encodes it as JPEG at quality
        // 90. The small and large sizes are what the photo test uses for refusal and acceptance.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the photo button and answers the picker with this file. */
    private void pickPhoto(ChatFragment chat, File file) {
        chat.getView().findViewById(R.id.add_pic).performClick();
        ShadowActivity activity = shadowOf(chat.requireActivity());
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        // The picker result is sent as an ArrayList of MiMedia under "selected_media", holding the
        // file's absolute path.
        Intent data = new Intent().putExtra("selected_media", new ArrayList<>(List.of(new MiMedia(file.getAbsolutePath()))));
        // The result is delivered to the request that the photo button started, as if the picker
        // had returned RESULT_OK.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void photoPassesTheModerationUploadOrIsRefused() throws Exception {
        ChatFragment chat = openAsAna("pic");
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.add_pic).getVisibility());

        pickPhoto(chat, jpeg("small.jpg", 16, 16));       // too small: code 0
        BackendServer.awaitUntil(() -> chat.getString(R.string.invalid_pic).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(chat.messagesList.isEmpty());

        // The next mod_photo request is set to answer with status 500.
        TestSession.request("POST", "test/next", "application/x-www-form-urlencoded", "path=/api/mod_photo&status=500");
        pickPhoto(chat, jpeg("photo.jpg", 1200, 900));    // the server fails: an error, and the animation stops
        // String.valueOf turns a missing toast into "null", which does not start with "Error", so
        // the wait keeps polling instead of throwing.
        BackendServer.awaitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"));
        // After the failure the upload progress view must be hidden and no message added.
        assertEquals(View.GONE, chat.getView().findViewById(R.id.upload_progress).getVisibility());
        assertTrue(chat.messagesList.isEmpty());

        // No failure is set this time, so this same photo is accepted.
        pickPhoto(chat, jpeg("photo.jpg", 1200, 900));    // accepted: code 1, stored and served
        Message photo = nextMessage();
        assertNotNull(photo);
        assertEquals(Message.ContentType.IMAGE, photo.getContentType());
        byte[] stored = fetch(photo.getImageUrl());
        // FF D8 is the JPEG start-of-image marker, so the served file must be the JPEG that was
        // uploaded.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        // Only the accepted photo reaches the list. The refused and failed attempts added nothing.
        assertEquals(1, chat.messagesList.size());
    }

    @Test
    public void photoGoesOutWhenTheChatIsLeftDuringItsUpload() throws Exception {
        ChatFragment chat = openAsAna("picgone");
        // The next mod_photo answer is delayed by 1000 ms, so the upload is still running when the
        // tab is switched.
        TestSession.request("POST", "test/next", "application/x-www-form-urlencoded", "path=/api/mod_photo&delay=1000");
        pickPhoto(chat, jpeg("photo.jpg", 1200, 900));
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_rooms);
        shadowOf(Looper.getMainLooper()).idle();
        // Beto still receives an image message, so an upload that has already started is sent even
        // after the chat is gone.
        assertEquals(Message.ContentType.IMAGE, nextMessage().getContentType());
    }

    /** Records in the voice dialog for this long, as the device's decoder would measure it. */
    private void record(ChatFragment chat, int durationMs) {
        // Every source reports durationMs as its length, so the recording's duration is whatever
        // the test asks for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        chat.getView().findViewById(R.id.recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment voice = (DialogFragment) chat.getChildFragmentManager().findFragmentByTag("VOICE");
        Button button = find(voice.getDialog().getWindow().getDecorView(), Button.class);
        button.performClick();                                    // Grabar
        // idleFor advances the main looper's clock by the recording length, so the dialog's timers
        // see that much time pass between the two clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(durationMs));
        button.performClick();                                    // Enviar
    }

    @Test
    public void voiceMessageIsUploadedUnlessTooShort() throws Exception {
        // The permission is granted first, so the record button goes straight to the voice dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatFragment chat = openAsAna("voice");

        record(chat, 1500);
        // 1500 ms is refused with audio_too_short, while the 4000 ms recording below is uploaded.
        assertEquals(chat.getString(R.string.audio_too_short), ShadowToast.getTextOfLatestToast());

        record(chat, 4000);
        Message audio = nextMessage();
        assertEquals(Message.ContentType.AUDIO, audio.getContentType());
        byte[] stored = fetch(audio.getAudioUrl());
        // The stored audio must begin with "RIFF", which shows the recording was uploaded as a
        // RIFF file.
        assertEquals("RIFF", new String(stored, 0, 4));
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 1);
    }

    private static void setLive(Usuario user, boolean live) throws Exception {
        // Posts "live=true" or "live=false" to test/live/<id>. A status other than 200 fails the
        // test at this point instead of later in the wait.
        HttpURLConnection c = (HttpURLConnection) new URL(BuildConfig.BACKEND_URL + "test/live/" + user.getId()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("live=" + live).getBytes());
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void livesBarFollowsOnOffAndOpensThePlayer() throws Exception {
        Usuario beto = registered("lives-beto", "betobeto");
        Usuario carla = registered("lives-carla", "carlacarla");
        setLive(beto, true);
        ChatFragment chat = openChat(registered("lives-ana", "anaana"));
        RecyclerView lives = chat.getView().findViewById(R.id.rvLives);
        // Only Beto is live before the chat opens, so the bar starts with one item.
        BackendServer.awaitUntil(() -> lives.getAdapter().getItemCount() == 1);

        setLive(carla, true);
        setLive(beto, false);
        // After the two changes the count is still 1, so the wait also checks that the laid-out
        // row shows "carlacarla", which proves Beto was replaced by Carla.
        BackendServer.awaitUntil(() -> lives.getAdapter().getItemCount() == 1 && lives.getChildCount() == 1
                && ((TextView) lives.getChildAt(0).findViewById(R.id.liveNick)).getText().toString().equals("carlacarla"));
        lives.getChildAt(0).performClick();
        View player = chat.requireActivity().findViewById(R.id.playerFramePrincipal);
        assertEquals(View.VISIBLE, player.getVisibility());
        // Tapping the live row opens the player for Carla, with her nickname shown with an "@" in
        // front.
        assertEquals("@carlacarla", ((TextView) chat.requireActivity().findViewById(R.id.nombreUsuario)).getText().toString());
    }

    @Test
    public void silencedUserSeesTheBannerUntilRefreshed() throws Exception {
        Usuario ana = registered("silenced-ana", "anaana");
        ChatFragment chat = openChat(ana);
        // with sets the silenciado flag and the silencedUntil time, and setUsuario hands that user
        // to the app, which the open chat reacts to.
        ChatApplication.getInstance().setUsuario(with(with(ana, "silenciado", true), "silencedUntil", "2030-01-01T10:00:00Z"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.layoutError).getVisibility());
        assertEquals(View.GONE, chat.getView().findViewById(R.id.layoutMessage).getVisibility());
        // The banner text is silenced_until, a colon, and then the time starting with its date.
        assertTrue(((TextView) chat.getView().findViewById(R.id.silencedTextView)).getText().toString()
                .startsWith(chat.getString(R.string.silenced_until) + ": 2030-01-01"));

        // The server doesn't hold her silenced: the refresh brings the input back.
        chat.getView().findViewById(R.id.btnActualizarme).performClick();
        // The refresh asks the server for her current state, which does not have her silenced, so
        // the wait ends when the input layout is visible again.
        BackendServer.awaitUntil(() -> chat.getView().findViewById(R.id.layoutMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.getView().findViewById(R.id.layoutError).getVisibility());
    }
}
