/*
 * Checks UsuarioSuscritoRepository on the app's Room database. Subscribing twice to one id must
 * keep a single row holding the latest nickname and photo, and isSuscribed must tell known ids
 * from unknown ones. Removing by id must empty the list. Every call, construction included, goes
 * through onDb on the database executor.
 */
package com.dorvenor.chatvideo.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.model.UsuarioSuscrito;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UsuarioSuscritoRepositoryTest {

    @Before
    public void openDatabase() {
        // As ChatApplication does at start.
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    // Room refuses the main thread: run on the app's own database executor, as the callers do.
    private static <T> T onDb(Callable<T> work) throws Exception {
        // Blocks until the executor finishes the work and returns its result.
        return AppDatabase.databaseWriteExecutor.submit(work).get();
    }

    @Test
    public void followUser_addTwice_lookUp_list_unfollow() throws Exception {
        UsuarioSuscritoRepository repository = onDb(UsuarioSuscritoRepository::new);
        onDb(() -> { repository.addSuscription("u42", "@ana", "https://pics/ana1.png"); return null; });
        // Same id, new photo: the list check below expects one row carrying ana2.png, so the
        // second add replaces the first.
        onDb(() -> { repository.addSuscription("u42", "@ana", "https://pics/ana2.png"); return null; });

        assertTrue(onDb(() -> repository.isSuscribed("u42")));
        // An id never added reports false.
        assertFalse(onDb(() -> repository.isSuscribed("u7")));
        List<UsuarioSuscrito> seguidos = onDb(repository::getUsuariosSuscritos);
        assertEquals(1, seguidos.size());
        assertEquals("@ana", seguidos.get(0).getNickname());
        assertEquals("https://pics/ana2.png", seguidos.get(0).getPicURL());

        // Removal takes only the id.
        onDb(() -> { repository.removeSuscription("u42"); return null; });
        assertFalse(onDb(() -> repository.isSuscribed("u42")));
        assertTrue(onDb(repository::getUsuariosSuscritos).isEmpty());
    }
}
