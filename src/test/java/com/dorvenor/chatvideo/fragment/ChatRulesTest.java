/*
 * Checks rules that the chat enforces against the backend: trimming and filtering the message
 * list, the GIF send window, what guests may do, username checks, and the microphone permission.
 * Each test opens the chat as one user through ChatTestSupport, triggers the action through views
 * or through other clients' sockets, and then reads messagesList, toasts or dialogs.
 */
package com.dorvenor.chatvideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioBloqueado;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.socket.client.Socket;

/** Rules the chat rests on: the 200-message cap, blocked senders, the GIF window, names, the mic permission. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends ChatTestSupport {

    @Test
    public void listKeepsTheLast200AndDropsBlockedSenders() throws Exception {
        Usuario beto = registered("cap-beto", "betobeto");
        Usuario troll = registered("cap-troll", "trolltroll");
        UsuarioBloqueado blocked = new UsuarioBloqueado();
        blocked.setId(troll.getId());
        // Joining the thread makes the block finish before any message is emitted, so the first
        // message arrives from an already-blocked sender.
        Thread block = new Thread(() -> new UsuarioBloqueadoRepository().bloquearUsuario(blocked));
        block.start();
        block.join();
        Socket betoSocket = connect(beto);
        Socket trollSocket = connect(troll);
        ChatFragment chat = openChat(registered("cap-ana", "anaana"));

        trollSocket.emit("sendMessage", json(text(troll, "spam")));
        // i runs from 0 to 200 inclusive, which is 201 messages. With 200 kept, "m0" is the one
        // dropped, leaving "m1" at index 0 and "m200" at index 199.
        for (int i = 0; i <= 200; i++) {
            betoSocket.emit("sendMessage", json(text(beto, "m" + i)));
        }
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 200 && chat.messagesList.get(199).getContent().equals("m200"));
        // Extra looper time lets any late posts run, so the checks below see the settled list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("m1", chat.messagesList.get(0).getContent());
        assertTrue(chat.messagesList.stream().noneMatch(m -> m.getSenderId().equals(troll.getId())));
    }

    private static void pickGif(ChatFragment chat) throws InterruptedException {
        chat.getView().findViewById(R.id.add_gif).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The GIF picker is found by its tag once the click has been processed.
        DialogFragment giphy = (DialogFragment) chat.requireActivity().getSupportFragmentManager().findFragmentByTag("giphy_dialog");
        // find walks the dialog's view tree depth-first and takes the first RecyclerView as the
        // grid.
        RecyclerView grid = find(giphy.getDialog().getWindow().getDecorView(), RecyclerView.class);
        // Grid items come from the backend, so this waits until at least one is shown.
        BackendServer.awaitUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneGifPerWindowAndNoneForGuests() throws Exception {
        ChatFragment chat = openChat(registered("gifs-ana", "anaana"));
        pickGif(chat);
        pickGif(chat);                                         // same 6 s window: dropped
        assertEquals(1, chat.messagesList.size());
        // Advancing only the main looper's clock by 6 s, with no real waiting, is enough to allow
        // the next GIF, so the window is timed on that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        pickGif(chat);
        assertEquals(2, chat.messagesList.size());
    }

    @Test
    public void guestCantSendGifs() throws Exception {
        // A guest here is a user who signed in but never set a nickname.
        ChatFragment chat = openChat(signIn("gifs-guest").getUser());
        pickGif(chat);
        assertEquals(chat.getString(R.string.set_username), ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.messagesList.size());
    }

    @Test
    public void usernameIsWordFilteredAndTheServerWantsFourCharacters() throws Exception {
        ChatFragment chat = openChat(signIn("names-guest").getUser());
        ((android.widget.TextView) chat.getView().findViewById(R.id.messageInputEditText)).setText("hola");
        // A guest sending a message gets the username dialog instead of a send.
        chat.getView().findViewById(R.id.sendMessageButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_text_username);
        Button accept = dialog.findViewById(R.id.button_accept);

        name.setText("IDIOTA");                               // only a bad word: nothing left
        accept.performClick();
        assertEquals(chat.getString(R.string.invalid_mail), ShadowToast.getTextOfLatestToast());
        // After a refusal the Accept button stays disabled until the name changes.
        assertFalse(accept.isEnabled());

        name.setText("idiotax");                              // "x" is left, under the server's 4
        accept.performClick();
        // The server check is asynchronous; Accept is enabled again once its answer has been
        // handled, so the test polls on that.
        BackendServer.awaitUntil(accept::isEnabled);
        assertEquals(chat.getString(R.string.username_min4char), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void voiceNeedsTheMicrophone() throws Exception {
        // The permission is denied before the chat opens, so tapping the record button finds it
        // missing.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        ChatFragment chat = openChat(registered("mic-ana", "anaana"));
        chat.getView().findViewById(R.id.recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.perm_explain_audio), ShadowToast.getTextOfLatestToast());
        // No "VOICE" child fragment means recording never started.
        assertTrue(chat.getChildFragmentManager().findFragmentByTag("VOICE") == null);
    }
}
