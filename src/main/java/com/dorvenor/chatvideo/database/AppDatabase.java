/*
 * Opens one Room database per process, lazily and only once, and exposes its two DAOs. It also
 * offers two shared thread pools for running their synchronous queries. getDatabase must run
 * first, because getInstance and the repositories only read the stored instance.
 */
package com.dorvenor.chatvideo.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dorvenor.chatvideo.model.UsuarioBloqueado;
import com.dorvenor.chatvideo.model.UsuarioSuscrito;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local database: users I blocked and users I follow. Queries are synchronous, so callers run
 * them on the executors below, off the main thread.
 */
@Database(entities = {UsuarioBloqueado.class, UsuarioSuscrito.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final int NUMBER_OF_THREADS = 4;

    // volatile so that the double-checked locking in getDatabase publishes a fully built database
    // to other threads.
    private static volatile AppDatabase INSTANCE;

    // Separate fixed pools of four threads each, created when the class loads, so writes and reads
    // don't queue behind each other.
    public static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);
    public static final ExecutorService databaseReadExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    public abstract UsuarioBloqueadoDao usuarioBloqueadoDao();

    public abstract UsuarioSuscritoDao usuarioSuscritoDao();

    public static AppDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the database from holding on to whichever
                    // Activity or Service first asked for it.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "chatvideo_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The database opened by getDatabase (ChatApplication opens it at start), or null before that.
     */
    public static AppDatabase getInstance() {
        return INSTANCE;
    }
}
