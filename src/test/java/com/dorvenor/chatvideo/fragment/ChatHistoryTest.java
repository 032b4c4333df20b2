/*
 * Seeds a room's history through other users' sockets and then opens the chat as Ana, using the
 * helpers and controller from ChatTestSupport. The test reads ChatFragment's messagesList and
 * views directly. It covers four cases: history that leaves out a locally blocked sender, a
 * private message merged into the reloaded history, the unread badge when the list is scrolled up,
 * and a failed history request after leaving the chat that must show no toast. Ordering depends on
 * short sleeps between emits and on awaitUntil waits before reading.
 */
package com.dorvenor.chatvideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioBloqueado;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.socket.client.Socket;

/** The room's history and the messages that come in while the chat is open. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest extends ChatTestSupport {

    /**
     * Maps each message to its text, so the order and content can be compared with a single
     * List.equals.
     */
    private static List<String> contents(ChatFragment chat) {
        List<String> list = new ArrayList<>();
        for (Message m : chat.messagesList) list.add(m.getContent());
        return list;
    }

    @Test
    public void historyDropsBlockedSendersAndMergesPrivateMessages() throws Exception {
        Usuario ana = registered("hist-ana", "anaana");
        Usuario beto = registered("hist-beto", "betobeto");
        Usuario troll = registered("hist-troll", "trolltroll");
        Socket betoSocket = connect(beto);
        Socket trollSocket = connect(troll);
        betoSocket.emit("sendMessage", json(text(beto, "uno")));
        // The sleeps keep the three messages apart in time, so the stored history order is uno,
        // spam, dos.
        Thread.sleep(50);
        trollSocket.emit("sendMessage", json(text(troll, "spam")));
        Thread.sleep(50);
        betoSocket.emit("sendMessage", json(text(beto, "dos")));
        // Gives the server time to store all three messages before the sender is blocked and the
        // chat is opened.
        Thread.sleep(200);
        UsuarioBloqueado blocked = new UsuarioBloqueado();
        blocked.setId(troll.getId());
        // The block runs on its own thread and is joined, so the local row exists before openChat
        // loads the history.
        Thread block = new Thread(() -> new UsuarioBloqueadoRepository().bloquearUsuario(blocked));
        block.start();
        block.join();

        ChatFragment chat = openChat(ana);
        // Three messages were sent, but only 2 should appear: the troll's "spam" is left out
        // because its sender is blocked.
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 2);
        assertEquals(List.of("uno", "dos"), contents(chat));

        // A private message to Ana arrives, then the history is loaded again on resume: it is merged in.
        Message pm = text(beto, "@anaana hola");
        pm.setPrivate(true);
        pm.setReceptorPrivate("@anaana");
        // The message goes out on the private event, addressed to "@anaana", which is how it
        // reaches Ana.
        betoSocket.emit("sendMessagePrivate", json(pm));
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 3);
        // pause() then resume() reloads the history. The count must stay at 3 with the private
        // message last, which shows it was merged and not duplicated or lost.
        controller.pause().resume();
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 3 && chat.messagesList.get(2).isPrivate());
        assertEquals(List.of("uno", "dos", "@anaana hola"), contents(chat));
    }

    @Test
    public void incomingMessageRaisesBadgeWhenNotAtBottom() throws Exception {
        Usuario ana = registered("in-ana", "anaana");
        Usuario beto = registered("in-beto", "betobeto");
        Socket betoSocket = connect(beto);
        // Thirty messages give the list enough rows to be scrolled away from the bottom.
        for (int i = 0; i < 30; i++) {
            betoSocket.emit("sendMessage", json(text(beto, "historia " + i)));
        }
        Thread.sleep(300);
        ChatFragment chat = openChat(ana);
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 30);
        // Ana scrolls up; a new message doesn't move the list and counts as unread.
        chat.messagesRecyclerView.scrollToPosition(0);
        BackendServer.awaitUntil(() -> true);
        betoSocket.emit("sendMessage", json(text(beto, "nuevo")));
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 31);
        View badge = chat.getView().findViewById(com.dorvenor.chatvideo.R.id.unread_messages_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Exactly one message arrived after the scroll, so the badge must read "1".
        assertEquals("1", ((android.widget.TextView) badge).getText().toString());

        // The scroll-to-bottom button goes to the last message, which clears the badge.
        chat.getView().findViewById(com.dorvenor.chatvideo.R.id.scroll_to_bottom).performClick();
        BackendServer.awaitUntil(() -> badge.getVisibility() == View.GONE);
        // Index 30 is the 31st message, which is the one that arrived last.
        assertTrue(chat.messagesList.get(30).getContent().equals("nuevo"));
    }

    @Test
    public void historyErrorAfterLeavingTheChatShowsNothing() throws Exception {
        openChat(registered("gone-ana", "anaana"));
        BottomNavigationView nav = controller.get().findViewById(R.id.bottom_navigation);
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        nav.setSelectedItemId(R.id.nav_rooms);
        // executePendingTransactions applies each tab switch immediately instead of waiting for
        // the main looper.
        fragments.executePendingTransactions();
        String roomId = ChatApplication.getInstance().getCurrentRoom().getValue().getId();
        // The form fields ask the backend's test/next endpoint to answer the next request to this
        // room's messages path with status 500.
        TestSession.request("POST", "test/next", "application/x-www-form-urlencoded", "status=500&path=/api/rooms/" + roomId + "/messages");
        // Clearing toasts here means any toast found later can only come from the failed history
        // answer.
        ShadowToast.reset();

        // Back to the chat, which asks for the history, and away again before the (failed) answer comes.
        nav.setSelectedItemId(R.id.nav_chat);
        // This switch and the one below it happen back to back, so the chat is gone before the
        // armed 500 answer can arrive.
        fragments.executePendingTransactions();
        nav.setSelectedItemId(R.id.nav_rooms);
        fragments.executePendingTransactions();
        Thread.sleep(500);
        // The sleep lets the failed answer come back, and idling delivers its callback. No toast
        // may appear after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
