package com.dorvenor.chatvideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.socket.client.Socket;

/** J11: the actions on a message row (MessagesAdapter). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRowsTest extends ChatTestSupport {

    private static View rowView(ChatFragment chat, int position) {
        RecyclerView list = chat.getView().findViewById(R.id.messagesRecyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView row(ChatFragment chat, int position) {
        return rowView(chat, position).findViewById(R.id.messageContentTextView);
    }

    /** Long-presses the row and picks an option of its menu (0 reply, 1 translate / original). */
    private static void longPressAndPick(ChatFragment chat, int position, int option) {
        row(chat, position).performLongClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replyTranslateAndExpand() throws Exception {
        Usuario beto = registered("rows-beto", "betobeto");
        Socket betoSocket = connect(beto);
        betoSocket.emit("sendMessage", json(text(beto, "hola amigo")));
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 40; i++) longText.append("palabra ").append(i).append(' ');
        Thread.sleep(50);
        betoSocket.emit("sendMessage", json(text(beto, longText.toString())));
        Thread.sleep(200);
        ChatFragment chat = openChat(registered("rows-ana", "anaana"));
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 2);

        longPressAndPick(chat, 0, 0);
        assertEquals("@betobeto ", ((TextView) chat.getView().findViewById(R.id.messageInputEditText)).getText().toString());

        // Translate: the stand-in's dictionary answers; the row shows it with the translate mark.
        longPressAndPick(chat, 0, 1);
        BackendServer.awaitUntil(() -> row(chat, 0).getText().toString().equals("@betobeto: hello friend"));
        View mark = rowView(chat, 0).findViewById(R.id.translate_icon);
        assertTrue(chat.messagesList.get(0).isTranslate());
        assertEquals(View.VISIBLE, mark.getVisibility());
        // And back to the original.
        longPressAndPick(chat, 0, 1);
        BackendServer.awaitUntil(() -> row(chat, 0).getText().toString().equals("@betobeto: hola amigo"));

        // A long message opens to all its lines on a tap, and closes to three on the next.
        TextView longRow = row(chat, 1);
        assertTrue(longRow.getLayout().getLineCount() > 3);
        longRow.performClick();
        assertEquals(Integer.MAX_VALUE, longRow.getMaxLines());
        longRow.performClick();
        assertEquals(3, longRow.getMaxLines());
    }
}
