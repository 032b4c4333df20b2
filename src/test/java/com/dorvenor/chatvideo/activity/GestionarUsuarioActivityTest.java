/*
 * Drives the user-management screen for another account under Robolectric against a local backend.
 * Each moderator or admin action is checked twice: once in the button label and once in the user
 * record read back from the server. Each UI test signs in with a role, opens the activity with
 * only the target's id as the "user_id" extra, clicks buttons, and waits for the label that
 * signals the server's reply before reading server state. The last test calls UsuarioRepository
 * directly to check the errors the server returns.
 */
package com.dorvenor.chatvideo.activity;

import static com.dorvenor.chatvideo.BackendServer.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dorvenor.chatvideo.BackendServer;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.TestSession;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.repository.UsuarioRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Managing a user against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GestionarUsuarioActivityTest {

    /**
     * Starting and then resetting the backend before every test gives each test an empty server,
     * so silences, roles or reports from an earlier test never carry over.
     */
    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
    }

    private static GestionarUsuarioActivity open(Usuario user) {
        // Only the target's id travels in the intent, so what the screen shows comes from its own
        // load, not from the Usuario object passed in here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestionarUsuarioActivity.class).putExtra("user_id", user.getId());
        // setup() runs create, start and resume, so the activity has begun loading the target by
        // the time it is returned; callers still wait on button labels before acting.
        return Robolectric.buildActivity(GestionarUsuarioActivity.class, intent).setup().get();
    }

    private static Usuario onServer(Usuario user) throws Exception {
        // Reads the target fresh from the server, so assertions check what the server stored;
        // BackendServer.await blocks until the repository's result arrives.
        return BackendServer.await(new UsuarioRepository().findById(user.getId()));
    }

    /**
     * Clicking the positive button only posts the follow-up work. Idling the main looper runs it,
     * so ShadowDialog.getLatestDialog() afterwards returns whichever dialog comes next.
     */
    private static void clickPositive(android.app.Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On a device whose locale writes other digits (Arabic), the date still goes out in ASCII digits. */
    @Test
    @Config(qualifiers = "ar-rEG")
    public void silenceUntilPickedDateThenLiftIt() throws Exception {
        // Signed in as a mod rather than an admin, which is why the role and verification buttons
        // are expected to stay hidden below.
        TestSession.signIn("manage-mod", 0, "mod");
        Usuario target = TestSession.otherUser("manage-1", "{\"nickname\":\"@ruidoso\"}");
        GestionarUsuarioActivity activity = open(target);
        Button silence = activity.findViewById(R.id.silence_user_button);
        // The silence button gets its label only once the target has loaded; waiting for it makes
        // sure the click below acts on a loaded user.
        awaitUntil(() -> activity.getString(R.string.silence_user).equals(silence.getText().toString()));
        // Role and verification are for admins only.
        assertEquals(View.GONE, activity.findViewById(R.id.make_mod_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shield_cam_button).getVisibility());

        // Two days ahead keeps the picked date in the future; the last test shows the server
        // refuses a past date.
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DAY_OF_MONTH, 2);
        // One click opens a chain of three dialogs in order: date picker, time picker, then a
        // confirmation. Each positive click idles the looper so the next dialog becomes the latest
        // one.
        silence.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(until.get(Calendar.YEAR), until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH));
        clickPositive(ShadowDialog.getLatestDialog());
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(15, 30);
        clickPositive(ShadowDialog.getLatestDialog());
        clickPositive(ShadowDialog.getLatestDialog()); // "silence --> date?" yes

        // The label switching to remove_silence shows the server accepted the silence and the
        // screen refreshed.
        awaitUntil(() -> activity.getString(R.string.remove_silence).equals(silence.getText().toString()));
        // The expected instant is the picked day at 15:30:00.000 local time. The assertion below
        // matches it to the millisecond, so the screen must send exactly that wall-clock time,
        // with no seconds, even under this locale.
        until.set(Calendar.HOUR_OF_DAY, 15);
        until.set(Calendar.MINUTE, 30);
        until.set(Calendar.SECOND, 0);
        until.set(Calendar.MILLISECOND, 0);
        Usuario silenced = onServer(target);
        assertTrue(silenced.isSilenciado());
        assertEquals(until.getTimeInMillis(), silenced.getSilencedUntil().getTime());

        // With the user silenced, the same button now lifts the silence, behind a single
        // confirmation dialog.
        silence.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickPositive(ShadowDialog.getLatestDialog()); // lift it? yes
        awaitUntil(() -> activity.getString(R.string.silence_user).equals(silence.getText().toString()));
        assertFalse(onServer(target).isSilenciado());
    }

    @Test
    public void adminMakesModVerifiesReportsAndRemovesReport() throws Exception {
        // The admin role makes the make-mod and verify buttons visible, unlike the mod test above.
        TestSession.signIn("manage-admin", 0, "admin");
        Usuario target = TestSession.otherUser("manage-2", "{\"nickname\":\"@novata\"}");
        GestionarUsuarioActivity activity = open(target);
        Button makeMod = activity.findViewById(R.id.make_mod_button);
        Button verify = activity.findViewById(R.id.shield_cam_button);
        Button report = activity.findViewById(R.id.reportar_user_button);
        // These labels are literal strings rather than resources, so a change to the texts in the
        // activity must be mirrored here.
        awaitUntil(() -> "promover a mod".equals(makeMod.getText().toString()));
        assertEquals(View.VISIBLE, makeMod.getVisibility());

        // Each toggle is checked in two steps: the label flips once the server replies, then the
        // server record is read back.
        makeMod.performClick();
        awaitUntil(() -> "degradar a user".equals(makeMod.getText().toString()));
        assertEquals("mod", onServer(target).getRol());
        verify.performClick();
        awaitUntil(() -> "Cambiar a no verificado".equals(verify.getText().toString()));
        assertTrue(onServer(target).isVerificado());
        report.performClick();
        awaitUntil(() -> activity.getString(R.string.remove_report).equals(report.getText().toString()));
        assertTrue(onServer(target).isReportado());
        // One report from this admin gives a count of exactly 1; the next click on the same button
        // removes the report.
        assertEquals(1, onServer(target).getReportCount());
        report.performClick();
        awaitUntil(() -> activity.getString(R.string.report_user).equals(report.getText().toString()));
        assertFalse(onServer(target).isReportado());
        // A second click demotes the target back to "user", showing the button toggles rather than
        // only promoting.
        makeMod.performClick();
        awaitUntil(() -> "promover a mod".equals(makeMod.getText().toString()));
        assertEquals("user", onServer(target).getRol());
    }

    @Test
    public void serverRefusesPastSilenceAndSelfReport() throws Exception {
        // The signed-in mod is also the target here, which lets the self-report check use the same
        // id for reporter and reported.
        Usuario me = TestSession.signIn("manage-3", 0, "mod");
        UsuarioRepository repository = new UsuarioRepository();
        // Builds the timestamp sent to silenciar: UTC with a literal Z. Locale.US keeps the digits
        // ASCII whatever the default locale is.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));

        // A moment one minute in the past comes back as invalid_date; the error is read from the
        // response object, not thrown.
        assertEquals("invalid_date", BackendServer.await(repository.silenciar(me.getId(), utc.format(new java.util.Date(System.currentTimeMillis() - 60_000)))).getError());
        // The same id as both reporter and target is refused as self_report.
        assertEquals("self_report", BackendServer.await(repository.reportar(me.getId(), me.getId())).getError());
        // No user "nobody" exists after the reset, so setRol gets user_not_found.
        assertEquals("user_not_found", BackendServer.await(repository.setRol("nobody", "mod")).getError());
    }
}
