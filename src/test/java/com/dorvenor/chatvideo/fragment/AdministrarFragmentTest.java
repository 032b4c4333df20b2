/*
 * Signs in as an admin, opens the admin tab in MainActivity and types into its search field. The
 * test then waits for the result RecyclerView's item count to follow what the backend returns. The
 * first test checks matching that ignores case and a leading "@", that a tapped row opens
 * GestionarUsuarioActivity for that user, and that a short query empties the list. The second test
 * leaves the tab before the delayed search runs and checks that the chat fragment stays in place.
 */
package com.dorvenor.chatvideo.fragment;

import static com.dorvenor.chatvideo.BackendServer.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.activity.GestionarUsuarioActivity;
import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.model.Usuario;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The admin tab's search against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdministrarFragmentTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // Users created in earlier tests are cleared, so the counts below depend only on the users
        // created in this test.
        BackendServer.reset();
    }

    @Test
    public void searchOpensManageScreenForThatUser() throws Exception {
        TestSession.signIn("admin-1", 0, "admin");
        Usuario carlota = TestSession.otherUser("admin-2", "{\"nickname\":\"@Carlota\"}");
        TestSession.otherUser("admin-3", "{\"nickname\":\"@carlos\"}");
        MainActivity main = TestSession.openTab(R.id.nav_admin);
        EditText search = main.findViewById(R.id.searchEditText);
        RecyclerView list = main.findViewById(R.id.userRecyclerView);

        // "carl" matches both @Carlota and @carlos whatever their case, which gives 2.
        search.setText("carl");
        awaitUntil(() -> list.getAdapter().getItemCount() == 2);
        // With a leading "@" and upper case, "@CARLOT" still matches @Carlota but not @carlos, so
        // the count drops to 1.
        search.setText("@CARLOT");
        awaitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(((TextView) TestSession.row(list, 0).findViewById(R.id.user_name)).getText().toString().startsWith("@Carlota"));

        // TestSession.row returns the row view at that position, and clicking it is how the manage
        // screen is opened.
        TestSession.row(list, 0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GestionarUsuarioActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(carlota.getId(), started.getStringExtra("user_id"));

        // Under three characters (spaces aside) the list is emptied instead of searching.
        search.setText("ca ");
        // "ca " is three characters, but without the space it is only 2, so the list is cleared
        // instead of a search being sent.
        awaitUntil(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void leavingTheTabBeforeTheSearchFiresSearchesNothing() throws Exception {
        TestSession.signIn("admin-4", 0, "admin");
        MainActivity main = TestSession.openTab(R.id.nav_admin);
        ((EditText) main.findViewById(R.id.searchEditText)).setText("carl");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_chat);
        // Idling carries out the tab switch, which removes the search view while its delayed
        // search is still pending.
        shadowOf(Looper.getMainLooper()).idle();

        // Past the 500 ms wait: the search of the view that is gone must not run.
        Thread.sleep(800);
        // After the sleep, idling runs any posted callback that is now due. Any exception from the
        // late search would fail the test, and the container must still hold ChatFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChatFragment);
    }
}
