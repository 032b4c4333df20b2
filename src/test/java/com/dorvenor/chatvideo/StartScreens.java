/*
 * Runs the app in Robolectric with native graphics on a 360x640 dp xhdpi screen, the way a user
 * starts it. First the splash, with the network forced on and a fixed Android id. Then the
 * MainActivity the splash starts, then the profile opened from the own avatar. Each screen, plus
 * any dialog still showing, is saved as a PNG. The backend is started but never reset here, so the
 * device's user carries over between runs.
 */
package com.dorvenor.chatvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.activity.PerfilActivity;
import com.dorvenor.chatvideo.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app against the backend stand-in the way a user starts it, SplashActivity
 * and then the MainActivity it opens, and writes a PNG of each screen shown to target/screens/.
 * Not a unit test (its name matches none of Surefire's patterns): run it with
 * {@code mvn -B test -Dtest=StartScreens}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreens {

    private static final File DIR = new File("target/screens");

    @Test
    public void start() throws Exception {
        BackendServer.start();
        DIR.mkdirs();
        com.dorvenor.chatvideo.activity.SplashActivityTest.setNetwork(true);
        // A fixed Android id, so every run signs in as the same user.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the work posted during setup, so the splash is drawn in its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        save(splash.getWindow().getDecorView(), "1-splash.png");

        Intent[] started = new Intent[1];
        // Polls until the splash has started another activity. getNextStartedActivity removes the
        // intent from Robolectric's queue, so the one-element array carries it out of the lambda.
        BackendServer.awaitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // A current room shows that the socket has joined, so the main screen has its data before
        // it is saved.
        BackendServer.awaitUntil(() -> ChatApplication.getInstance().getCurrentRoom().getValue() != null);
        shadowOf(Looper.getMainLooper()).idle();
        save(main.getWindow().getDecorView(), "2-main.png");
        // The latest dialog is saved only while it is still showing, such as a terms dialog on a
        // first start.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), "3-main-terms-dialog.png");
        }

        // The own avatar opens the profile.
        main.findViewById(R.id.config_perfil).performClick();
        // Robolectric does not launch started activities by itself, so PerfilActivity is built
        // from the intent the click recorded.
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        save(perfil.getWindow().getDecorView(), "4-perfil.png");
        System.out.println("Screens written to " + DIR.getAbsolutePath());
    }

    private static void save(View view, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap takes the view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(DIR, name))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
