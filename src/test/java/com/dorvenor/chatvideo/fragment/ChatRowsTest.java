/*
 * Exercises the actions on message rows in the chat list, using real round trips through the test
 * backend. Each test registers users and has another client emit messages over its own socket. It
 * then opens the chat as a viewing user and clicks, long-presses or taps spans inside the
 * RecyclerView rows. Rows are looked up by adapter position, so a position is only usable while
 * its view holder is bound. The main looper is idled after UI actions so that posted work such as
 * dialogs, adapter updates and player ticks runs before the assertions.
 */
package com.dorvenor.chatvideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.dialog.UserDialog;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.activity.PerfilActivity;
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.utils.AdMob;
import com.dorvenor.chatvideo.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The actions on a message row (MessagesAdapter). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRowsTest extends ChatTestSupport {

    /**
     * findViewHolderForAdapterPosition gives null when no holder is bound at that position
     * (scrolled off or not laid out yet), so this throws a NullPointerException in that case
     * instead of returning null.
     */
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
        // getLatestDialog returns the most recently shown dialog, so if the long press opened
        // none, a dialog from an earlier step would be used here.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs the item's view, so it is built from the list's own adapter at
        // that index; the dialog's click listener then receives option as both position and id.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replyTranslateAndExpand() throws Exception {
        Usuario beto = registered("rows-beto", "betobeto");
        Socket betoSocket = connect(beto);
        // The pauses give each emit time to reach the server before the next step. The test relies
        // on the short message being row 0 and the long one row 1, so their order matters.
        betoSocket.emit("sendMessage", json(text(beto, "hola amigo")));
        StringBuilder longText = new StringBuilder();
        // Forty rounds of "palabra i " make a text long enough to wrap past three lines, which the
        // expand check further down depends on.
        for (int i = 0; i < 40; i++) longText.append("palabra ").append(i).append(' ');
        Thread.sleep(50);
        betoSocket.emit("sendMessage", json(text(beto, longText.toString())));
        Thread.sleep(200);
        ChatFragment chat = openChat(registered("rows-ana", "anaana"));
        // History reaches the fragment asynchronously, so this polls until both messages are in
        // messagesList.
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 2);

        longPressAndPick(chat, 0, 0);
        assertEquals("@betobeto ", ((TextView) chat.getView().findViewById(R.id.messageInputEditText)).getText().toString());

        // Translate: the stand-in's dictionary answers; the row shows it with the translate mark.
        longPressAndPick(chat, 0, 1);
        // The translation comes back from the server, so this polls the row text, which carries
        // the "@nickname: " prefix before the content.
        BackendServer.awaitUntil(() -> row(chat, 0).getText().toString().equals("@betobeto: hello friend"));
        View mark = rowView(chat, 0).findViewById(R.id.translate_icon);
        assertTrue(chat.messagesList.get(0).isTranslate());
        assertEquals(View.VISIBLE, mark.getVisibility());
        // And back to the original.
        longPressAndPick(chat, 0, 1);
        BackendServer.awaitUntil(() -> row(chat, 0).getText().toString().equals("@betobeto: hola amigo"));

        // A long message opens to all its lines on a tap, and closes to three on the next.
        TextView longRow = row(chat, 1);
        // getLayout is only non-null after the row has been laid out. More than three lines is
        // needed, or collapsing to three would change nothing visible.
        assertTrue(longRow.getLayout().getLineCount() > 3);
        longRow.performClick();
        // A maxLines of Integer.MAX_VALUE means the row has no line limit.
        assertEquals(Integer.MAX_VALUE, longRow.getMaxLines());
        longRow.performClick();
        assertEquals(3, longRow.getMaxLines());
    }

    /** Taps the mention of this name in the row. */
    private static void tapMention(ChatFragment chat, int position, String name) {
        TextView row = row(chat, position);
        Spanned text = (Spanned) row.getText();
        // Every clickable span whose covered text equals "@" + name gets onClick, so repeated
        // mentions are all tapped; if none match, nothing is clicked.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals("@" + name)) {
                span.onClick(row);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mentionOpensTheUserDialogExceptOnOwnMessages() throws Exception {
        Usuario beto = registered("mention-beto", "betobeto");
        Usuario ana = registered("mention-ana", "anaana");
        connect(beto).emit("sendMessage", json(text(beto, "hola @anaana")));
        Thread.sleep(50);
        connect(ana).emit("sendMessage", json(text(ana, "hola @betobeto")));
        Thread.sleep(200);
        ChatFragment chat = openChat(ana);
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 2);
        // The counter is read before the taps, so the final check counts exactly the one increment
        // caused by opening the dialog.
        int clicks = AdMob.userListClicks;

        tapMention(chat, 1, "betobeto");                    // Ana's own message: nothing opens
        // The latest dialog may still be an older one or null; this only rules out that a
        // UserDialog was opened.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof UserDialog));

        tapMention(chat, 0, "anaana");
        UserDialog dialog = (UserDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int secure = WindowManager.LayoutParams.FLAG_SECURE;
        // Masking with FLAG_SECURE isolates that one bit of the window flags: it must be set while
        // the dialog shows and cleared once it is dismissed.
        assertEquals(secure, chat.requireActivity().getWindow().getAttributes().flags & secure);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chat.requireActivity().getWindow().getAttributes().flags & secure);
        assertEquals(clicks + 1, AdMob.userListClicks);
    }

    @Test
    public void privateStylingAndImagesBehindSafeContent() throws Exception {
        Usuario beto = registered("safe-beto", "betobeto");
        Usuario ana = registered("safe-ana", "anaana");
        // An image message starts as an empty text message, then its content type and URL are
        // switched to an image served by the backend.
        Message image = text(beto, "");
        image.setContentType(Message.ContentType.IMAGE);
        image.setImageUrl(com.dorvenor.chatvideo.BuildConfig.BACKEND_URL + "giphy/gif-1.gif");
        Socket betoSocket = connect(beto);
        betoSocket.emit("sendMessage", json(image));
        Thread.sleep(200);
        ChatFragment chat = openChat(ana);
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 1);
        Message pm = text(beto, "@anaana psst");
        pm.setPrivate(true);
        pm.setReceptorPrivate("@anaana");
        // Private messages travel on their own event and carry the receptor's nickname.
        betoSocket.emit("sendMessagePrivate", json(pm));
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 2);

        // Masking with ITALIC also accepts a bold-italic typeface; only the italic bit is checked.
        assertEquals(Typeface.ITALIC, row(chat, 1).getTypeface().getStyle() & Typeface.ITALIC);
        // The card tint is compared with a fixed ARGB value, so a change to that colour in the app
        // needs the same change here.
        assertEquals(0xFFFFFCD8, rowView(chat, 1).findViewById(R.id.cvMessage).getBackgroundTintList().getDefaultColor());

        // Safe content off: the image opens full screen, with screenshots blocked while it shows.
        rowView(chat, 0).findViewById(R.id.image_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int secure = WindowManager.LayoutParams.FLAG_SECURE;
        assertEquals(secure, chat.requireActivity().getWindow().getAttributes().flags & secure);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chat.requireActivity().getWindow().getAttributes().flags & secure);

        // Safe content on: a placeholder whose tap opens the profile (where the setting is).
        Preferences.setPreferenceBoolean(chat.requireContext(), "SAFE_CONTENT", true);
        // Rebinding row 0 and idling makes the row pick up the changed preference before the
        // click.
        chat.messagesAdapter.notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        rowView(chat, 0).findViewById(R.id.image_msg).performClick();
        // getNextStartedActivity returns the intent that Robolectric recorded from startActivity.
        assertEquals(PerfilActivity.class.getName(),
                shadowOf(chat.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A voice message from this user: seconds of silence (a 16-bit PCM WAV) on the voice-message upload route. */
    private static Message voice(Usuario from, int seconds) throws Exception {
        // The data size is 8000 samples per second times 2 bytes per 16-bit mono sample times
        // seconds; for 3 s that is 48000 bytes.
        int bytes = 8000 * 2 * seconds;
        // The buffer is 44 header bytes plus the data. It starts zero-filled, so the samples after
        // the header are silence. WAV stores its numbers little-endian.
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields, in order: "RIFF", chunk size 36 + data (48036 for 3 s), "WAVEfmt ",
        // format chunk size 16, format 1 (PCM), 1 channel, 8000 Hz, byte rate 16000, block align
        // 2, 16 bits, then "data" and the data size.
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(bytes);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "voz.wav", RequestBody.create(wav.array(), MediaType.parse("audio/wav"))).build();
        // This is a blocking upload on the test thread. The JSON reply's "path" field becomes the
        // message's audio URL.
        String answer = new OkHttpClient().newCall(new Request.Builder()
                .url(com.dorvenor.chatvideo.BuildConfig.BACKEND_URL + "api/audio").post(body).build()).execute().body().string();
        Message message = text(from, "");
        message.setContentType(Message.ContentType.AUDIO);
        message.setAudioUrl(new com.google.gson.Gson().fromJson(answer, com.google.gson.JsonObject.class).get("path").getAsString());
        return message;
    }

    /** Lets the players run (their clock is the main looper's) for this long. */
    private static void playFor(int ms) throws InterruptedException {
        // idleFor advances the main looper's clock by ms and runs whatever falls due, including
        // the player's progress updates. The short real sleep afterwards gives work on other
        // threads a moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(30);
    }

    @Test
    public void anotherVoiceRowPlayingStopsTheFirstRowsProgress() throws Exception {
        Usuario beto = registered("voice-beto", "betobeto");
        Socket betoSocket = connect(beto);
        Message voice = voice(beto, 3);
        betoSocket.emit("sendMessage", json(voice));
        Thread.sleep(50);
        // The same message object, with the same audio URL, is sent twice, which gives two voice
        // rows.
        betoSocket.emit("sendMessage", json(voice));
        Thread.sleep(200);
        ChatFragment chat = openChat(registered("voice-ana", "anaana"));
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 2);

        // Row 0 plays to its end (its play icon comes back), then the user moves it on to 1 s.
        ImageView button = rowView(chat, 0).findViewById(R.id.playPauseButton);
        button.performClick();
        // This runs up to 100 rounds of 100 ms (10 s of looper time) until the button shows the
        // play_mini drawable again, which marks the end of playback. getCreatedFromResId tells
        // which resource the drawable came from.
        for (int i = 0; i < 100 && !(button.isShown() && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.play_mini); i++) {
            playFor(100);
        }
        SeekBar bar = rowView(chat, 0).findViewById(R.id.audioProgressBar);
        // A DPAD_RIGHT key-down moves a SeekBar by its key increment without touch input. After
        // 600 ms of looper time the value is expected to still be 1.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        playFor(600);
        assertEquals(1, bar.getProgress());

        // Row 1 plays instead; row 0's old view, reused for a new voice message, stays at 0.
        rowView(chat, 1).findViewById(R.id.playPauseButton).performClick();
        playFor(600);
        betoSocket.emit("sendMessage", json(voice));
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 3);
        playFor(600);
        // The third message's row is expected to start with its bar at 0, not to inherit the first
        // row's progress.
        assertEquals(0, ((SeekBar) rowView(chat, 2).findViewById(R.id.audioProgressBar)).getProgress());
    }

    @Test
    public void voiceRowScrolledAwayWhileLoadingLeavesTheOthersPlayable() throws Exception {
        Usuario beto = registered("scroll-beto", "betobeto");
        Socket betoSocket = connect(beto);
        Message voice = voice(beto, 3);
        betoSocket.emit("sendMessage", json(voice));
        // Twenty texts between the two voice messages give 22 rows in all, so the two voice rows
        // sit at positions 0 and 21, at opposite ends of the list.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(30);
            betoSocket.emit("sendMessage", json(text(beto, "mensaje " + i)));
        }
        Thread.sleep(30);
        betoSocket.emit("sendMessage", json(voice));
        Thread.sleep(200);
        ChatFragment chat = openChat(registered("scroll-ana", "anaana"));
        BackendServer.awaitUntil(() -> chat.messagesList.size() == 22);
        RecyclerView list = chat.getView().findViewById(R.id.messagesRecyclerView);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll happens before the looper is idled, so row 0's audio is still loading when
        // its row leaves the screen.
        rowView(chat, 0).findViewById(R.id.playPauseButton).performClick();   // still loading when
        list.scrollToPosition(21);                                              // it scrolls away
        shadowOf(Looper.getMainLooper()).idle();
        View last = rowView(chat, 21);
        last.findViewById(R.id.playPauseButton).performClick();
        // A visible loading indicator shows that the last row started its own load even though the
        // first one was cut off mid-load.
        assertEquals(View.VISIBLE, last.findViewById(R.id.loadingAudio).getVisibility());
    }
}
