/*
 * Thin layer over the followed-users DAO that builds the entity from plain values, so callers pass
 * only id, nickname and photo. Every method blocks until Room answers.
 */
package com.dorvenor.chatvideo.repository;

import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.database.UsuarioSuscritoDao;
import com.dorvenor.chatvideo.model.UsuarioSuscrito;

import java.util.List;

/**
 * The users I follow. It keeps only the local rows: callers (un)subscribe the push topic
 * themselves. Every method queries the database directly: call it off the main thread.
 */
public class UsuarioSuscritoRepository {
    private final UsuarioSuscritoDao usuarioSuscritoDao;

    public UsuarioSuscritoRepository() {
        // Throws if getDatabase has not run, since getInstance is null until then.
        usuarioSuscritoDao = AppDatabase.getInstance().usuarioSuscritoDao();
    }

    public void addSuscription(String id, String nickname, String picURL) {
        UsuarioSuscrito usuarioSuscrito = new UsuarioSuscrito();
        usuarioSuscrito.setId(id);
        usuarioSuscrito.setNickname(nickname);
        usuarioSuscrito.setPicURL(picURL);
        // Because of REPLACE, following the same user again refreshes the stored nickname and
        // photo instead of failing.
        usuarioSuscritoDao.insert(usuarioSuscrito);
    }

    public void removeSuscription(String id) {
        usuarioSuscritoDao.deleteById(id);
    }

    public boolean isSuscribed(String id) {
        // True when the count is 1; the primary key keeps it from going above 1.
        return usuarioSuscritoDao.countById(id) > 0;
    }

    public List<UsuarioSuscrito> getUsuariosSuscritos() {
        return usuarioSuscritoDao.getAll();
    }
}
