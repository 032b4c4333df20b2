/*
 * Room queries on the followed-users table, each run synchronously on the caller's thread.
 */
package com.dorvenor.chatvideo.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dorvenor.chatvideo.model.UsuarioSuscrito;

import java.util.List;

@Dao
public interface UsuarioSuscritoDao {

    // Following the same user again keeps one row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UsuarioSuscrito usuarioSuscrito);

    /**
     * Deletes by id alone, so no full entity is needed; an unknown id changes nothing.
     */
    @Query("DELETE FROM usuario_suscrito WHERE id = :id")
    void deleteById(String id);

    /**
     * Zero or one, since id is the primary key.
     */
    @Query("SELECT COUNT(*) FROM usuario_suscrito WHERE id = :id")
    int countById(String id);

    @Query("SELECT * FROM usuario_suscrito")
    List<UsuarioSuscrito> getAll();
}
