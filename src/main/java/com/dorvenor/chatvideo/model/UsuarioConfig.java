/*
 * Gson fills user and config from one response; either is null when its key is missing.
 */
package com.dorvenor.chatvideo.model;

/**
 * Answer to the start-up login: the user and the app settings (Gson).
 */
public class UsuarioConfig {
    private Usuario user;
    private Config config;

    public UsuarioConfig() {
    }

    public Usuario getUser() {
        return user;
    }

    public Config getConfig() {
        return config;
    }
}
