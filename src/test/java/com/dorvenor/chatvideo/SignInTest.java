/*
 * Calls the splash view model's find-or-create twice with one Android id against a freshly reset
 * backend. The first answer must be a new guest user with country us and a positive likes_sendPM
 * config value. The second must be the same user, with the same id and nickname.
 */
package com.dorvenor.chatvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvenor.chatvideo.model.UsuarioConfig;
import com.dorvenor.chatvideo.viewmodel.SplashViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash screen's sign-in against the backend stand-in: find-or-create by Android id and country. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // Reset before each test, so the Android id has no user yet and the first call has to
        // create one.
        BackendServer.reset();
    }

    @Test
    public void firstCallCreatesGuestSecondFindsSameUser() throws Exception {
        SplashViewModel viewModel = new SplashViewModel(RuntimeEnvironment.getApplication());

        UsuarioConfig first = BackendServer.await(viewModel.findOrCreateByAAIDCountry("android-id-1"));
        assertTrue(first.getUser().getNickname().startsWith("guest"));
        assertTrue(first.getUser().isGuest());
        assertEquals("us", first.getUser().getCountry());
        assertTrue(first.getConfig().getLikes_sendPM() > 0);

        UsuarioConfig second = BackendServer.await(viewModel.findOrCreateByAAIDCountry("android-id-1"));
        assertEquals(first.getUser().getId(), second.getUser().getId());
        assertEquals(first.getUser().getNickname(), second.getUser().getNickname());
    }
}
