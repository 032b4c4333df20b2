/*
 * Room entity for one row of usuario_bloqueado, keyed by the user's id and holding a copy of the
 * nickname and photo.
 */
package com.dorvenor.chatvideo.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A user I blocked (local table only).
 */
@Entity(tableName = "usuario_bloqueado")
public class UsuarioBloqueado {
    @PrimaryKey
    @NonNull
    private String id = "";
    private String nickname;
    private String picURL;

    public UsuarioBloqueado() {
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }
}
