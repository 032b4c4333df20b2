/*
 * Puts the signed-in user in front of another user's live inside MainActivity and checks the
 * watching overlay against the server. setUp signs in, has LiveTestSupport create a live owner,
 * and calls initPlayer on her, so every test starts already watching. tearDown closes the helper's
 * socket clients and drops any local follow row for her. Server state is read through
 * LiveTestSupport.fetch; local follow state is read through AppDatabase's executors.
 */
package com.dorvenor.chatvideo.activity;

import static com.dorvenor.chatvideo.BackendServer.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.LiveTestSupport;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.repository.UsuarioSuscritoRepository;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Watching a live from MainActivity: the overlay, likes, the follow bell. */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchTest {

    /**
     * The live owner every test watches; set in setUp and needed again in tearDown to remove her
     * follow row.
     */
    private Usuario ana;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TestSession.signIn("watch-me", 0, "user");
        ana = LiveTestSupport.liveUser("watch-ana", "{\"nickname\":\"@ana\",\"verificado\":true}");
        main = TestSession.openTab(R.id.nav_chat);
        // initPlayer is called directly rather than through a tap in a list, and starts watching
        // her live.
        main.initPlayer(ana);
    }

    @After
    public void tearDown() throws Exception {
        LiveTestSupport.closeClients();
        // The database outlives a test: leave no followed row behind.
        AppDatabase.databaseWriteExecutor.submit(() -> new UsuarioSuscritoRepository().removeSuscription(ana.getId())).get();
    }

    /**
     * Reads one TextView of the activity as a plain string, for the overlay checks.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void openShowsOwnerViewersLikesAndCloseReleasesPlayer() throws Exception {
        // The overlay packs viewers and likes into one text, two spaces then a heart: one viewer
        // (this user) and no likes yet.
        awaitUntil(() -> text(R.id.totalViewers).equals("1  \u2665 0"));
        assertEquals("@ana", text(R.id.nombreUsuario));
        assertEquals(View.VISIBLE, main.findViewById(R.id.verified_main).getVisibility());

        // Closing must release the player, hide its frame and leave the live; the server's viewer
        // count returning to 0 shows the leave.
        main.findViewById(R.id.btnClose).performClick();
        assertNull(((StyledPlayerView) main.findViewById(R.id.full_player)).getPlayer());
        assertEquals(View.GONE, main.findViewById(R.id.playerFramePrincipal).getVisibility());
        awaitUntil(() -> LiveTestSupport.streams().get(0).getViewers() == 0);
    }

    @Test
    public void likeReachesOwnersCount() throws Exception {
        awaitUntil(() -> text(R.id.totalViewers).equals("1  \u2665 0"));
        main.findViewById(R.id.likeButton).performClick();
        // A like from this viewer moves the overlay from 0 to 1 hearts and the owner's stored
        // likes to 1.
        awaitUntil(() -> text(R.id.totalViewers).equals("1  \u2665 1"));
        assertEquals(1, LiveTestSupport.fetch(ana.getId()).getLikes());
    }

    @Test
    public void reportWithReasonReachesServer() throws Exception {
        main.findViewById(R.id.reportButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the reason at list position 5 before confirming; the check is only on the report
        // count, not on which reason was sent.
        reasons.getListView().performItemClick(null, 5, 5);
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitUntil(() -> fetch(ana.getId()).getReportCount() == 1);
        assertTrue(LiveTestSupport.fetch(ana.getId()).isReportado());
    }

    /**
     * Rethrows LiveTestSupport.fetch's checked exception as unchecked, so it can be called inside
     * an awaitUntil condition.
     */
    private static Usuario fetch(String id) {
        try {
            return LiveTestSupport.fetch(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void bellFollowsAndUnfollows() throws Exception {
        ImageView bell = main.findViewById(R.id.subscribeButton);
        UsuarioSuscritoRepository suscritos = new UsuarioSuscritoRepository();
        // Waits for an empty task on the read executor, so reads queued before it (such as the
        // screen's own follow check) have finished. Idling the looper then delivers their results,
        // so the bell starts from its loaded state.
        AppDatabase.databaseReadExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The choice turns the bell on or off at once; the local row is written once the topic
        // request completes (through the push service's stand-in).
        follow(R.id.subscribe_radio);
        // The bell drawable changes right after the dialog closes, before the local row exists, so
        // the drawable is checked at once while the database is waited on.
        assertEquals(R.drawable.bell, shadowOf(bell.getDrawable()).getCreatedFromResId());
        awaitUntil(() -> isSuscribed(suscritos, ana.getId()));
        follow(R.id.unsubscribe_radio);
        assertEquals(R.drawable.bell_no, shadowOf(bell.getDrawable()).getCreatedFromResId());
        awaitUntil(() -> !isSuscribed(suscritos, ana.getId()));

        // A followed user has the bell on when watched.
        AppDatabase.databaseWriteExecutor.submit(() -> suscritos.addSuscription(ana.getId(), "@ana", "")).get();
        main.initPlayer(ana);
        awaitUntil(() -> shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.bell);
    }

    /**
     * Runs the lookup on the read executor and blocks for its answer; any failure becomes an
     * AssertionError so the call fits inside awaitUntil.
     */
    private static boolean isSuscribed(UsuarioSuscritoRepository suscritos, String id) {
        try {
            return AppDatabase.databaseReadExecutor.submit(() -> suscritos.isSuscribed(id)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the bell's dialog, picks the given radio button and agrees, then asserts the dialog
     * dismissed itself.
     */
    private void follow(int radio) {
        main.findViewById(R.id.subscribeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(radio).performClick();
        dialog.findViewById(R.id.btnAgreePush).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
