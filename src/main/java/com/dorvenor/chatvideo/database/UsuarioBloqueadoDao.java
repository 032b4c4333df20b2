/*
 * Room queries on the blocked-users table; Room generates the implementation, and every call
 * blocks its thread until it finishes.
 */
package com.dorvenor.chatvideo.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dorvenor.chatvideo.model.UsuarioBloqueado;

import java.util.List;

@Dao
public interface UsuarioBloqueadoDao {

    // Blocking the same user again keeps one row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UsuarioBloqueado usuarioBloqueado);

    // Matches by id only.
    @Delete
    void delete(UsuarioBloqueado usuarioBloqueado);

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM usuario_bloqueado WHERE id = :id")
    UsuarioBloqueado getById(String id);

    /**
     * An empty list when nobody is blocked.
     */
    @Query("SELECT * FROM usuario_bloqueado")
    List<UsuarioBloqueado> getAll();
}
