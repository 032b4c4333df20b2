/*
 * Checks UsuarioBloqueadoRepository on the app's Room database. Blocking the same user twice must
 * leave one row, lookup by id must find it or return null, and unblocking with an instance holding
 * only the id must remove it. The database singleton is opened before each test. The repository is
 * built and called only through onDb, which runs work on AppDatabase.databaseWriteExecutor and
 * blocks for the result.
 */
package com.dorvenor.chatvideo.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.model.UsuarioBloqueado;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UsuarioBloqueadoRepositoryTest {

    @Before
    public void openDatabase() {
        // As ChatApplication does at start.
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    // Room refuses the main thread: run on the app's own database executor, as the callers do.
    private static <T> T onDb(Callable<T> work) throws Exception {
        // get() blocks the test thread until the work ends; an exception from the work surfaces
        // wrapped in an ExecutionException and fails the test.
        return AppDatabase.databaseWriteExecutor.submit(work).get();
    }

    @Test
    public void blockUser_addTwice_lookUp_list_unblock() throws Exception {
        // Even construction runs on the executor, like every other repository call here.
        UsuarioBloqueadoRepository repository = onDb(UsuarioBloqueadoRepository::new);
        // As UserDialog blocks: id, nickname and photo.
        UsuarioBloqueado bloqueado = new UsuarioBloqueado();
        bloqueado.setId("u99");
        bloqueado.setNickname("@troll");
        bloqueado.setPicURL("https://pics/troll.png");
        onDb(() -> { repository.bloquearUsuario(bloqueado); return null; });
        // The same block a second time must not add a row; the list size check below expects 1.
        onDb(() -> { repository.bloquearUsuario(bloqueado); return null; });

        assertEquals("@troll", onDb(() -> repository.getUsuarioBloqueadoById("u99")).getNickname());
        // An id never blocked yields null, not an exception.
        assertNull(onDb(() -> repository.getUsuarioBloqueadoById("u1")));
        assertEquals(1, onDb(repository::getUsuariosBloqueados).size());

        // As UsersBlockAdapter unblocks: an instance with only the id set.
        UsuarioBloqueado soloId = new UsuarioBloqueado();
        soloId.setId("u99");
        // The delete matches on id alone: nickname and photo are unset on this instance.
        onDb(() -> { repository.desbloquearUsuario(soloId); return null; });
        assertNull(onDb(() -> repository.getUsuarioBloqueadoById("u99")));
        assertTrue(onDb(repository::getUsuariosBloqueados).isEmpty());
    }
}
