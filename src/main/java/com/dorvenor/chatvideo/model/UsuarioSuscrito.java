/*
 * Room entity for one row of usuario_suscrito, keyed by the followed user's id and storing the
 * nickname and photo given when following.
 */
package com.dorvenor.chatvideo.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A user I follow: I get a push when they go live (local table only).
 */
@Entity(tableName = "usuario_suscrito")
public class UsuarioSuscrito {
    @PrimaryKey
    @NonNull
    private String id = "";
    private String nickname;
    private String picURL;

    public UsuarioSuscrito() {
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
