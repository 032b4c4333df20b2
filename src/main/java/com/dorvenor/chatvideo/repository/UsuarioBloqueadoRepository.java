/*
 * Thin layer over the blocked-users DAO. Each method forwards exactly one call, so it blocks until
 * Room answers. It reaches the database through AppDatabase.getInstance, so getDatabase must have
 * run first.
 */
package com.dorvenor.chatvideo.repository;

import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.database.UsuarioBloqueadoDao;
import com.dorvenor.chatvideo.model.UsuarioBloqueado;

import java.util.List;

/**
 * The users I blocked. Every method queries the database directly: call it off the main thread.
 */
public class UsuarioBloqueadoRepository {
    private final UsuarioBloqueadoDao usuarioBloqueadoDao;

    public UsuarioBloqueadoRepository() {
        // getInstance returns null before getDatabase has run, and this line then throws.
        usuarioBloqueadoDao = AppDatabase.getInstance().usuarioBloqueadoDao();
    }

    public void bloquearUsuario(UsuarioBloqueado usuarioBloqueado) {
        usuarioBloqueadoDao.insert(usuarioBloqueado);
    }

    public void desbloquearUsuario(UsuarioBloqueado usuarioBloqueado) {
        usuarioBloqueadoDao.delete(usuarioBloqueado);
    }

    // null when the user is not blocked.
    public UsuarioBloqueado getUsuarioBloqueadoById(String id) {
        return usuarioBloqueadoDao.getById(id);
    }

    public List<UsuarioBloqueado> getUsuariosBloqueados() {
        return usuarioBloqueadoDao.getAll();
    }
}
