/*
 * Checks that an upward drag on the main player swaps the fragment container to LiveFragment,
 * hides the player and fills the live pager. The test signs in a fresh user, creates one live user
 * through LiveTestSupport, and opens the chat tab. It starts the player on that user, then feeds
 * three synthetic touch events straight into the player frame. Assertions then poll the fragment
 * manager and the pager's internal list, because both change after the gesture returns. tearDown
 * closes the socket clients LiveTestSupport opened, so a later test does not inherit a live
 * stream.
 */
package com.dorvenor.chatvideo.fragment;

import static com.dorvenor.chatvideo.BackendServer.awaitUntil;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.LiveTestSupport;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.model.Usuario;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A swipe up on the player opens the pager of lives, one page a live. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    /**
     * Runs after the test even when an assertion fails, so the live user's client never outlives
     * its test.
     */
    @After
    public void tearDown() {
        LiveTestSupport.closeClients();
    }

    @Test
    public void swipeUpOnPlayerShowsLivesPager() throws Exception {
        BackendServer.start();
        // Reset follows start, so the accounts and the live stream made below are the only data
        // the backend holds.
        BackendServer.reset();
        TestSession.signIn("pager-me", 0, "user");
        // The nickname in this JSON is the text the page's tvName must show at the end.
        Usuario ana = LiveTestSupport.liveUser("pager-ana", "{\"nickname\":\"@ana\"}");
        MainActivity main = TestSession.openTab(R.id.nav_chat);
        main.initPlayer(ana);

        View player = main.findViewById(R.id.playerFramePrincipal);
        // All three events share the same down time t; their event times are t, t+20 and t+40 ms.
        long t = SystemClock.uptimeMillis();
        // x stays at 100 while y goes 400 → 300 → 100: a 300 px upward drag in 40 ms with no
        // sideways movement.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        // The fragment switch happens after dispatch returns, so the check polls rather than
        // asserting at once.
        awaitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LiveFragment);
        assertEquals(View.GONE, player.getVisibility());

        // ViewPager2 holds its pages in a RecyclerView as its first child, and this cast depends
        // on that.
        RecyclerView pages = (RecyclerView) ((ViewPager2) main.findViewById(R.id.vp2Videos)).getChildAt(0);
        // One page: ana is the only live user on the reset backend.
        awaitUntil(() -> pages.getAdapter().getItemCount() == 1);
        View page = TestSession.row(pages, 0);
        assertEquals("@ana", ((TextView) page.findViewById(R.id.tvName)).getText().toString());
        // "0" because ana's JSON sets no likes.
        assertEquals("0", ((TextView) page.findViewById(R.id.tvLikes)).getText().toString());
    }
}
