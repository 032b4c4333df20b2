/*
 * Gson fills type and user from the socket payload. The same class serves both room-user events
 * and live events, told apart only by type.
 */
package com.dorvenor.chatvideo.model;

/**
 * Socket event about a user: "join", "leave", "update" (room users) or "on", "off" (lives).
 */
public class UserUpdateEvent {
    private String type;
    private Usuario user;

    public UserUpdateEvent() {
    }

    public String getType() {
        return type;
    }

    public Usuario getUser() {
        return user;
    }
}
