/*
 * Runs SplashActivity under Robolectric with the network set on or off through the shadow
 * ConnectivityManager. With no network, or with an unreadable ANDROID_ID, the splash stays up with
 * a reconnect button and a toast. With a network, signIn waits for the MainActivity intent the
 * splash starts. The test then checks the user, config and socket that ChatApplication holds, and
 * checks that a second start from the same ANDROID_ID finds the same user. setNetwork and signIn
 * are helpers that other tests can call.
 */
package com.dorvenor.chatvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** The splash screen, with and without a network, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Sets the active network to Wi-Fi, or to none. */
    public static void setNetwork(boolean wifi) {
        // The same shadow ConnectivityManager is changed in both branches, so a later call
        // replaces whatever an earlier call set.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (wifi) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // Wi-Fi capabilities are attached to the network that is currently active. The active
            // network itself is left as the shadow's default.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        } else {
            // Both the active NetworkInfo and the default-network-active flag are cleared, so
            // either kind of connectivity check finds no connection.
            shadowOf(cm).setActiveNetworkInfo(null);
            shadowOf(cm).setDefaultNetworkActive(false);
        }
    }

    /** Runs SplashActivity until it starts MainActivity, and returns that intent. */
    static Intent signIn(String androidId) throws Exception {
        // ANDROID_ID is the device identity that sign-in sends. Calling again with the same value
        // is how the second start in networkSignsInAndOpensMain gets the same user back.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array lets the lambda store the intent it finds, because a local variable
        // captured by a lambda must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null result has
        // to be kept here; polling again would not return it.
        BackendServer.awaitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The splash must close itself after it hands off to MainActivity.
        assertTrue(splash.isFinishing());
        return started[0];
    }

    @Test
    public void noNetworkShowsReconnectAndStays() {
        setNetwork(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the connectivity check and its posted UI changes, including the toast,
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.reconnect_button).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_progress).getVisibility());
        assertEquals(splash.getString(R.string.no_internet_airplane), ShadowToast.getTextOfLatestToast());
        // Reconnecting with still no network keeps the splash screen.
        splash.findViewById(R.id.reconnect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // null means the reconnect click started no activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void networkSignsInAndOpensMain() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        setNetwork(true);
        ChatApplication app = ChatApplication.getInstance();

        Intent main = signIn("splash-test-id");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The first sign-in from a new ANDROID_ID has to produce a guest user.
        Usuario first = BackendServer.await(app.getUsuario());
        assertTrue(first.isGuest());
        assertNotNull(app.getConfig());
        // Sign-in also has to leave a connected socket, which is checked here after the config.
        BackendServer.awaitUntil(() -> app.getSocketManager().isConnected());

        // A second start on the same device, over a VPN alone, finds the same user.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // The capabilities now have only a VPN transport and no Wi-Fi, so this second start checks
        // that a VPN-only connection still counts as online.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        signIn("splash-test-id");
        // The wait compares by reference, so it ends only when a new Usuario object arrives. The
        // next line then shows that this new object has the same id as the first one.
        BackendServer.awaitUntil(() -> app.getUsuario().getValue() != first);
        assertEquals(first.getId(), app.getUsuario().getValue().getId());
    }

    @Test
    public void unreadableDeviceIdShowsReconnect() throws Exception {
        setNetwork(true);
        // A null ANDROID_ID makes the device id unreadable while the network itself is up.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The failure shows up asynchronously, so the test waits for the reconnect button instead
        // of idling once.
        BackendServer.awaitUntil(() -> splash.findViewById(R.id.reconnect_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.splash_progress).getVisibility());
        assertEquals(splash.getString(R.string.conn_failed), ShadowToast.getTextOfLatestToast());
    }
}
