/*
 * Covers sending from the chat input: public text, private messages and a guest's first username.
 * Other registered users listen on raw sockets and push each payload into a queue; next polls
 * those queues with timeouts, so a null result means nothing arrived in that window. Sends that
 * are expected to pass must respect the 1.5 s rate limit, hence the real sleeps between them.
 */
package com.dorvenor.chatvideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.model.Usuario;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.Socket;

/** Sending text, private messages, and a guest's username. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest extends ChatTestSupport {

    /**
     * The send click reads whatever was set in the input just before it.
     */
    private static void type(ChatFragment chat, String text) {
        ((TextView) chat.getView().findViewById(R.id.messageInputEditText)).setText(text);
        chat.getView().findViewById(R.id.sendMessageButton).performClick();
    }

    /**
     * Waits up to ms for a payload, parses the JSON string as a Message and returns its content,
     * or null on timeout.
     */
    private static String next(BlockingQueue<Object> queue, long ms) throws InterruptedException {
        Object o = queue.poll(ms, TimeUnit.MILLISECONDS);
        return o == null ? null : new Gson().fromJson((String) o, Message.class).getContent();
    }

    /**
     * Copies the user through a Gson JSON tree with "likes" replaced, leaving the original object
     * unchanged.
     */
    private static Usuario withLikes(Usuario user, int likes) {
        JsonObject json = new Gson().toJsonTree(user).getAsJsonObject();
        json.addProperty("likes", likes);
        return new Gson().fromJson(json, Usuario.class);
    }

    @Test
    public void textReachesTheRoomWithRateLimitDuplicateDropAndWordFilter() throws Exception {
        Usuario ana = registered("send-ana", "anaana");
        Socket beto = connect(registered("send-beto", "betobeto"));
        BlockingQueue<Object> room = new LinkedBlockingQueue<>();
        beto.on("message", args -> room.add(args[0]));
        ChatFragment chat = openChat(ana);

        type(chat, "hola a todos");
        assertEquals("hola a todos", next(room, 5000));
        type(chat, "otra cosa");            // within 1.5 s of the last send: dropped
        assertNull(next(room, 500));
        // Sleeping past the 1.5 s window means the next drop can only come from the duplicate
        // rule.
        Thread.sleep(1600);
        type(chat, "HOLA A TODOS");         // a repeat of a recent message: dropped
        assertNull(next(room, 500));
        type(chat, "eres idiota");
        // Each letter of the filtered word becomes an asterisk, so the six-letter word turns into
        // six asterisks.
        assertEquals("eres ******", next(room, 5000));
        // Only the two sends that went through are in the local list.
        assertEquals(2, chat.messagesList.size());
    }

    @Test
    public void privateMessageNeedsLikesAndReachesOnlyItsReceiver() throws Exception {
        Usuario ana = registered("pm-ana", "anaana");
        Socket beto = connect(registered("pm-beto", "betobeto"));
        Socket carla = connect(registered("pm-carla", "carlacarla"));
        BlockingQueue<Object> toBeto = new LinkedBlockingQueue<>();
        BlockingQueue<Object> toCarla = new LinkedBlockingQueue<>();
        beto.on("messagePrivate", args -> toBeto.add(args[0]));
        carla.on("messagePrivate", args -> toCarla.add(args[0]));
        // Also listening on the public event would catch a private message leaking to the whole
        // room.
        carla.on("message", args -> toCarla.add(args[0]));
        ChatFragment chat = openChat(ana);
        // The minimum likes needed for a private message comes from the config loaded by openChat.
        int min = ChatApplication.getInstance().getConfig().getLikes_sendPM();

        type(chat, "@betobeto hola");
        // The refusal toast starts with the required number of likes followed by a space.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(min + " "));
        assertNull(next(toBeto, 500));
        assertEquals(0, chat.messagesList.size());

        ChatApplication.getInstance().setUsuario(withLikes(ana, min));
        // setUsuario updates asynchronously, so the test waits until the new likes are visible
        // before sending.
        BackendServer.awaitUntil(() -> ChatApplication.getInstance().getUsuario().getValue().getLikes() == min);
        Thread.sleep(1600);
        type(chat, "@betobeto hola otra vez");
        assertEquals("@betobeto hola otra vez", next(toBeto, 5000));
        assertNull(next(toCarla, 500));
        assertTrue(chat.messagesList.get(0).isPrivate());
        // The accepted private message is also recorded in the view model's private-message list.
        assertEquals(1, chat.chatViewModel.getMessagesPrivates().size());
    }

    @Test
    public void guestPicksAUsernameFirstAndATakenOneIsRefused() throws Exception {
        registered("guest-beto", "betobeto");
        Usuario guest = signIn("guest-ana").getUser();
        ChatFragment chat = openChat(guest);

        type(chat, "hola");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText name = dialog.findViewById(R.id.edit_text_username);
        Button accept = dialog.findViewById(R.id.button_accept);
        name.setText("beto");               // under 6 characters: Accept stays off
        assertFalse(accept.isEnabled());
        name.setText("betobeto");
        accept.performClick();
        // Accept is enabled again once the server's answer has been handled.
        BackendServer.awaitUntil(accept::isEnabled);
        assertEquals(chat.getString(R.string.user_taken), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("anaana");
        accept.performClick();
        BackendServer.awaitUntil(() -> !dialog.isShowing());
        assertEquals(chat.getString(R.string.name_success), ShadowToast.getTextOfLatestToast());
        // The stored nickname gains an "@" prefix on top of the typed name.
        assertEquals("@anaana", ChatApplication.getInstance().getUsuario().getValue().getNickname());
        // The "hola" that triggered the dialog is not sent after the name is set.
        assertEquals(0, chat.messagesList.size());
    }
}
