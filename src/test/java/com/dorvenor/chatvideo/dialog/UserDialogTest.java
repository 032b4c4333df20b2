/*
 * Opens UserDialog over a bare Activity and drives its block, follow, report and nickname-lookup
 * flows as a signed-in user. Local effects are read through the repositories on AppDatabase's read
 * and write executors. Server effects are read back from BackendServer, and push topics from
 * ShadowFirebaseMessaging. setUp starts and resets the backend before each test, and
 * clearLocalRows empties every table after it. Every test calls TestSession.signIn before opening
 * a dialog.
 */
package com.dorvenor.chatvideo.dialog;

import static com.dorvenor.chatvideo.BackendServer.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.activity.GestionarUsuarioActivity;
import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioBloqueado;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;
import com.dorvenor.chatvideo.repository.UsuarioRepository;
import com.dorvenor.chatvideo.repository.UsuarioSuscritoRepository;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user dialog against the backend stand-in and the local database. */
@RunWith(RobolectricTestRunner.class)
public class UserDialogTest {

    /**
     * This is the host for every dialog, and it also serves as the Context for strings,
     * preferences and the database.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // A plain Activity is enough to host the dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // The database outlives a test (a process singleton): leave no rows for the next one.
    @After
    public void clearLocalRows() throws Exception {
        // get() blocks until clearAllTables has finished on the write executor, so the next test
        // cannot start while the clear is still pending.
        AppDatabase.databaseWriteExecutor.submit(() -> AppDatabase.getDatabase(activity).clearAllTables()).get();
    }

    /**
     * show() is followed by an idle, so any work the dialog posts while showing runs before the
     * caller looks up its views.
     */
    private UserDialog show(UserDialog dialog) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UsuarioBloqueado blockedRow(String id) throws Exception {
        // The lookup runs on the read executor and get() waits for it. A null result means no
        // blocked row exists, which the unblock check depends on.
        return AppDatabase.databaseReadExecutor.submit(() -> new UsuarioBloqueadoRepository().getUsuarioBloqueadoById(id)).get();
    }

    private static int reportCount(Usuario user) throws Exception {
        // The count comes from the backend's copy of the user, so it counts only the reports the
        // server actually received.
        return BackendServer.await(new UsuarioRepository().findById(user.getId())).getReportCount();
    }

    @Test
    public void blockWritesLocalRowAndUnblockRemovesIt() throws Exception {
        TestSession.signIn("dialog-me", 0, "user");
        Usuario luna = TestSession.otherUser("dialog-1", "{\"nickname\":\"@luna\"}");

        show(new UserDialog(activity, luna)).findViewById(R.id.block_button).performClick();
        confirm();
        // The row is written asynchronously, so the test polls for it. The checked exception is
        // wrapped because the lambda cannot throw it.
        awaitUntil(() -> {
            try {
                return blockedRow(luna.getId()) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("@luna", blockedRow(luna.getId()).getNickname());

        // Opened again, the dialog offers to unblock.
        Button block = show(new UserDialog(activity, luna)).findViewById(R.id.block_button);
        // The click is made only once the button shows unblock_txt, so it acts on the unblock
        // state that the reopened dialog has read.
        awaitUntil(() -> activity.getString(R.string.unblock_txt).equals(block.getText().toString()));
        block.performClick();
        confirm();
        // The unblock is also written asynchronously, so the test polls until the row is gone.
        awaitUntil(() -> {
            try {
                return blockedRow(luna.getId()) == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    // The push topic goes through the push service's stand-in (stubs/firebase-messaging).
    @Test
    public void followAndUnfollowWriteAndRemoveLocalRow() throws Exception {
        TestSession.signIn("dialog-fan", 0, "user");
        Usuario idol = TestSession.otherUser("dialog-5", "{\"nickname\":\"@idolo\"}");
        UsuarioSuscritoRepository followed = new UsuarioSuscritoRepository();

        Button follow = show(new UserDialog(activity, idol)).findViewById(R.id.subscribe_button);
        // The test waits for follow_txt so that the dialog has finished reading the follow state
        // before the first click.
        awaitUntil(() -> activity.getString(R.string.follow_txt).equals(follow.getText().toString()));
        follow.performClick();
        awaitUntil(() -> activity.getString(R.string.unfollow_txt).equals(follow.getText().toString()));
        // The subscription row is read on the read executor and must exist after the follow.
        assertTrue(AppDatabase.databaseReadExecutor.submit(() -> followed.isSuscribed(idol.getId())).get());
        // The topic subscribed is the followed user's id with "_notificacion" appended.
        assertTrue(ShadowFirebaseMessaging.getTopics().contains(idol.getId() + "_notificacion"));

        follow.performClick();
        awaitUntil(() -> activity.getString(R.string.follow_txt).equals(follow.getText().toString()));
        assertFalse(AppDatabase.databaseReadExecutor.submit(() -> followed.isSuscribed(idol.getId())).get());
        assertFalse(ShadowFirebaseMessaging.getTopics().contains(idol.getId() + "_notificacion"));
    }

    @Test
    public void secondReportWithinTenSecondsIsNotSent() throws Exception {
        TestSession.signIn("dialog-reporter", 0, "user");
        Usuario pesado = TestSession.otherUser("dialog-2", "{\"nickname\":\"@pesado\"}");
        // The same toast is expected both times, so the refused second report cannot be told apart
        // by its toast, only by the count.
        String toast = "@pesado " + activity.getString(R.string.reported_success_txt);

        UserDialog first = show(new UserDialog(activity, pesado));
        first.findViewById(R.id.report_button).performClick();
        confirm();
        // The dialog closes once the report is sent, and that is the signal to check the toast and
        // the count.
        awaitUntil(() -> !first.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(1, reportCount(pesado));

        // Clearing the toasts means the next toast assertion sees only what the second attempt
        // showed.
        ShadowToast.reset();
        UserDialog second = show(new UserDialog(activity, pesado));
        second.findViewById(R.id.report_button).performClick();
        confirm();
        // There is no wait here: the second dialog is already closed right after confirm, and the
        // count must still be 1.
        assertFalse(second.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(1, reportCount(pesado));

        // Once 10 s have passed since the last report, the next one is sent.
        activity.getSharedPreferences("report_time_prefs", Context.MODE_PRIVATE).edit()
                .putLong("report_time" + pesado.getId(), System.currentTimeMillis() - 10_001).commit();
        // The key "report_time" + id holds the time of the last report. Setting it to now − 10 001
        // ms puts 10 001 ms since the last report, just past the 10 s window, so this third report
        // goes out and the count reaches 2.
        show(new UserDialog(activity, pesado)).findViewById(R.id.report_button).performClick();
        confirm();
        awaitUntil(() -> {
            try {
                return reportCount(pesado) == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void lookupFollowLabelAndAdminOnlyButtons() throws Exception {
        // The "admin" role is what the test expects to show the call and gestionar buttons.
        TestSession.signIn("dialog-admin", 0, "admin");
        Usuario sol = TestSession.otherUser("dialog-3", "{\"nickname\":\"@Sol\"}");
        // With "{}" this user has no nickname, and it is the one the test treats as a guest below.
        Usuario guest = TestSession.otherUser("dialog-4", "{}");
        // A subscription row is added beforehand, so the dialog for Sol should open showing
        // unfollow_txt.
        AppDatabase.databaseWriteExecutor.submit(() -> new UsuarioSuscritoRepository()
                .addSuscription(sol.getId(), sol.getNickname(), sol.getPicURL())).get();

        // Opened from a mention: found by nickname, ignoring case and "@".
        UserDialog dialog = show(new UserDialog(activity, "sol"));
        // This dialog is built from the string "sol", so the user has to be found by nickname
        // before any field is filled in.
        TextView name = dialog.findViewById(R.id.user_name);
        // startsWith is used because the name view may show more text after the nickname.
        awaitUntil(() -> name.getText().toString().startsWith("@Sol"));
        Button follow = dialog.findViewById(R.id.subscribe_button);
        awaitUntil(() -> activity.getString(R.string.unfollow_txt).equals(follow.getText().toString()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.call_button).getVisibility());
        dialog.findViewById(R.id.gestionar_button).performClick();
        // The manage button starts GestionarUsuarioActivity and passes the user's id in the
        // "user_id" extra.
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestionarUsuarioActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(sol.getId(), manage.getStringExtra("user_id"));

        // Guests can't be called.
        assertEquals(View.GONE, show(new UserDialog(activity, guest)).findViewById(R.id.call_button).getVisibility());

        UserDialog unknown = show(new UserDialog(activity, "nadie"));
        // An unknown nickname closes the dialog without any click, showing a toast made of the
        // nickname with "@" and user_notavail.
        awaitUntil(() -> !unknown.isShowing());
        assertEquals("@nadie " + activity.getString(R.string.user_notavail), ShadowToast.getTextOfLatestToast());
        // The earlier getNextStartedActivity call already took the manage intent, so null here
        // means the unknown lookup started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
