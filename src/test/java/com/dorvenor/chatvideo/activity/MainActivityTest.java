package com.dorvenor.chatvideo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Config;
import com.dorvenor.chatvideo.model.Usuario;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** J4: the bottom navigation's Admin tab follows the user's role. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void adminTabOnlyForAdmins() {
        ChatApplication app = ChatApplication.getInstance();
        // Signed in as the splash leaves it (user and config): the Chat tab opens first and reads both.
        app.setConfig(new Gson().fromJson("{}", Config.class));
        app.setUsuario(new Gson().fromJson("{\"id\":\"u1\",\"nickname\":\"guest1\",\"rol\":\"user\",\"colorMessage\":\"#212121\"}", Usuario.class));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu();
        assertTrue(menu.findItem(R.id.nav_chat).isVisible());
        assertFalse(menu.findItem(R.id.nav_admin).isVisible());

        app.setUsuario(new Gson().fromJson("{\"id\":\"u1\",\"nickname\":\"@jefa\",\"rol\":\"admin\",\"colorMessage\":\"#212121\"}", Usuario.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.nav_admin).isVisible());
    }

    @Test
    public void termsNeedTheBirthDateOfAnAdult() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog tos = ShadowDialog.getLatestDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // An impossible date, then a minor's: the dialog stays.
        enterDate(tos, "31", "2", "2000");
        assertTrue(tos.isShowing());
        enterDate(tos, "1", "1", String.valueOf(year - 10));
        assertTrue(tos.isShowing());

        enterDate(tos, "1", "1", String.valueOf(year - 30));
        assertFalse(tos.isShowing());
        // Accepted once: the next start shows no terms.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == tos);
    }

    private static void enterDate(Dialog tos, String day, String month, String year) {
        ((EditText) tos.findViewById(R.id.dob_day)).setText(day);
        ((EditText) tos.findViewById(R.id.dob_month)).setText(month);
        ((EditText) tos.findViewById(R.id.dob_year)).setText(year);
        tos.findViewById(R.id.btnAgree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
