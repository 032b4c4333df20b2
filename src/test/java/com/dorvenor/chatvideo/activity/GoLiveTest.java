/*
 * Exercises a user's own live stream end to end. MainActivity's camera button and warning dialog
 * start the live, a second socket client joins and likes it, and the close button ends it.
 * LiveTestSupport supplies the extra clients, the list of current streams and server reads of a
 * user, and its clients are closed after every test. Two lives in a row check that each live's
 * length adds to the stored live time, which the profile then shows.
 */
package com.dorvenor.chatvideo.activity;

import static com.dorvenor.chatvideo.BackendServer.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.LiveTestSupport;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.model.Usuario;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.socket.client.Socket;

/** Going live from MainActivity's camera button, a viewer joining, ending the live, the live time. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {

    /**
     * Closes the viewer sockets opened through LiveTestSupport so they are not still joined when
     * the next test runs.
     */
    @After
    public void tearDown() {
        LiveTestSupport.closeClients();
    }

    @Test
    public void goLiveIsListedViewerRaisesCountEndRemoves() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // Camera, microphone and notification permissions are granted before anything starts, so
        // no permission request interrupts the go-live flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // The 7 given here appears as my likes once live, which the wait below checks.
        Usuario me = TestSession.signIn("golive-me", 7, "user");
        MainActivity main = TestSession.openTab(R.id.nav_chat);

        goLive(main, me);
        TextView viewers = main.findViewById(R.id.lViewers);
        TextView myLikes = main.findViewById(R.id.my_likes);
        awaitUntil(() -> "7".equals(myLikes.getText().toString()));

        Usuario viewer = TestSession.otherUser("golive-viewer", "{}");
        Socket viewerClient = LiveTestSupport.client(viewer);
        // The viewer joins by the owner's id, and the viewer count on my screen must then read 1.
        viewerClient.emit("joinLive", me.getId());
        awaitUntil(() -> "1".equals(viewers.getText().toString()));
        // A viewer's like raises my likes and plays the hearts.
        LottieAnimationView hearts = main.findViewById(R.id.hearts_anim);
        // Robolectric's window is never made visible, so the animation's drawable is shown by hand.
        hearts.getDrawable().setVisible(true, false);
        assertEquals(0f, hearts.getProgress(), 0f);
        viewerClient.emit("likeLive", me.getId());
        // One like from the viewer takes my likes from 7 to 8, and the hearts animation must then
        // play through to progress 1.
        awaitUntil(() -> "8".equals(myLikes.getText().toString()));
        awaitUntil(() -> hearts.getProgress() == 1f);
        // The eye lists who is watching.
        main.findViewById(R.id.eyeIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The eye icon shows a dialog fragment under the tag "usersLive". requireView throws if
        // its view is not created yet, which is why the looper is idled first.
        RecyclerView watching = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("usersLive"))
                .requireView().findViewById(R.id.rvUsers);
        awaitUntil(() -> watching.getAdapter().getItemCount() == 1);

        // The pause gives the first live a length of more than a second before it is closed.
        Thread.sleep(1500);
        main.findViewById(R.id.close_live).performClick();
        // An empty stream list shows the server has ended the live, so its stored time can be
        // read.
        awaitUntil(() -> LiveTestSupport.streams().isEmpty());

        // Each live's length (seconds) adds to my live time, which the profile shows.
        long first = LiveTestSupport.fetch(me.getId()).getLiveTime();
        goLive(main, me);
        Thread.sleep(2000);
        main.findViewById(R.id.close_live).performClick();
        awaitUntil(() -> LiveTestSupport.streams().isEmpty());
        long total = LiveTestSupport.fetch(me.getId()).getLiveTime();
        // Both lives must each have added at least two seconds; exact values are not asserted
        // because the waits around them vary.
        assertTrue(first >= 2 && total - first >= 2);
        TextView liveTime = Robolectric.buildActivity(PerfilActivity.class).setup().get().findViewById(R.id.liveTime);
        // The profile prints the total as hours, minutes and two-digit seconds; for example, a
        // total of 5 seconds shows as 0:00:05.
        awaitUntil(() -> String.format("0:00:%02d", total).equals(liveTime.getText().toString()));
    }

    /**
     * Used for both lives. The camera button shows a warning dialog whose checkbox must be ticked
     * before agreeing. The method returns only once the server lists a stream owned by me.
     */
    private static void goLive(MainActivity main, Usuario me) throws Exception {
        main.findViewById(R.id.cam_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View warning = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CheckBox) warning.findViewById(R.id.cam_check)).setChecked(true);
        warning.findViewById(R.id.btnAgree).performClick();
        awaitUntil(() -> LiveTestSupport.streams().stream().anyMatch(l -> l.getOwner().getId().equals(me.getId())));
    }
}
