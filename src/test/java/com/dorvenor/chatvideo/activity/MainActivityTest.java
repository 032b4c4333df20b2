package com.dorvenor.chatvideo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Usuario;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4: the bottom navigation's Admin tab follows the user's role. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void adminTabOnlyForAdmins() {
        ChatApplication app = ChatApplication.getInstance();
        app.setUsuario(new Gson().fromJson("{\"id\":\"u1\",\"nickname\":\"guest1\",\"rol\":\"user\"}", Usuario.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu();
        assertTrue(menu.findItem(R.id.nav_chat).isVisible());
        assertFalse(menu.findItem(R.id.nav_admin).isVisible());

        app.setUsuario(new Gson().fromJson("{\"id\":\"u1\",\"nickname\":\"@jefa\",\"rol\":\"admin\"}", Usuario.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.nav_admin).isVisible());
    }
}
