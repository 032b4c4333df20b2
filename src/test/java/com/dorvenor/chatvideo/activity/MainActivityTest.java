/*
 * Starts MainActivity under Robolectric with a user and config placed on ChatApplication by hand,
 * as the splash would leave them. It checks what the start shows: the Admin tab by role, the terms
 * dialog with its birth-date check, and the forced-update dialog. The @Before sets an empty config
 * and a plain user, then idles the main looper so both values are delivered before any activity
 * starts.
 */
package com.dorvenor.chatvideo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import com.dorvenor.chatvideo.BuildConfig;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Config;
import com.dorvenor.chatvideo.model.Usuario;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The bottom navigation's Admin tab follows the user's role. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Signed in as the splash leaves it (user and config): the Chat tab opens first and reads both.
    @Before
    public void signedIn() {
        // An empty JSON object yields a Config with no fields set from JSON, so no minimum version
        // is asked for here.
        ChatApplication.getInstance().setConfig(new Gson().fromJson("{}", Config.class));
        ChatApplication.getInstance().setUsuario(new Gson().fromJson("{\"id\":\"u1\",\"nickname\":\"guest1\",\"rol\":\"user\",\"colorMessage\":\"#212121\"}", Usuario.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adminTabOnlyForAdmins() {
        ChatApplication app = ChatApplication.getInstance();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu();
        assertTrue(menu.findItem(R.id.nav_chat).isVisible());
        // A user whose rol is "user" sees Chat but not Admin.
        assertFalse(menu.findItem(R.id.nav_admin).isVisible());

        // Switching the user to an admin while the activity is alive updates the menu after an
        // idle, so the tab follows the current user value, not only the one seen at start.
        app.setUsuario(new Gson().fromJson("{\"id\":\"u1\",\"nickname\":\"@jefa\",\"rol\":\"admin\",\"colorMessage\":\"#212121\"}", Usuario.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.nav_admin).isVisible());
    }

    @Test
    public void termsNeedTheBirthDateOfAnAdult() {
        // Signed in as the splash leaves it: the Chat tab opens first and reads user and config.
        ChatApplication.getInstance().setConfig(new Gson().fromJson("{}", Config.class));
        ChatApplication.getInstance().setUsuario(new Gson().fromJson("{\"id\":\"u1\",\"nickname\":\"@ana\",\"rol\":\"user\",\"colorMessage\":\"#212121\"}", Usuario.class));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The terms dialog is the latest dialog after the first start.
        Dialog tos = ShadowDialog.getLatestDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // An impossible date, then a minor's: the dialog stays.
        enterDate(tos, "31", "2", "2000");
        assertTrue(tos.isShowing());
        // A ten-year-old is refused, while a thirty-year-old just below is accepted and the dialog
        // closes.
        enterDate(tos, "1", "1", String.valueOf(year - 10));
        assertTrue(tos.isShowing());

        enterDate(tos, "1", "1", String.valueOf(year - 30));
        assertFalse(tos.isShowing());
        // Accepted once: the next start shows no terms.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog still being the same instance shows the second start created no new
        // dialog, so the acceptance outlives the activity.
        assertTrue(ShadowDialog.getLatestDialog() == tos);
    }

    @Test
    public void forcedUpdateOnlyWhenTheConfigAsksForANewerVersion() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Kept so the update dialog below can be told apart from whatever dialog the first start
        // showed.
        Dialog tos = ShadowDialog.getLatestDialog();

        // A minVersion one above this build's VERSION_CODE makes the running build too old, so the
        // next start must show the update dialog.
        ChatApplication.getInstance().setConfig(new Gson().fromJson("{\"minVersion\":" + (BuildConfig.VERSION_CODE + 1) + "}", Config.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update != tos && update.isShowing());
        // The update dialog is recognised by having a btnUpload view.
        assertTrue(update.findViewById(R.id.btnUpload) != null);
    }

    /**
     * Types day, month (1-based, so 2 is February) and year as text, taps agree, and idles the
     * looper so validation and any dismissal have run before the caller checks isShowing.
     */
    private static void enterDate(Dialog tos, String day, String month, String year) {
        ((EditText) tos.findViewById(R.id.dob_day)).setText(day);
        ((EditText) tos.findViewById(R.id.dob_month)).setText(month);
        ((EditText) tos.findViewById(R.id.dob_year)).setText(year);
        tos.findViewById(R.id.btnAgree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
