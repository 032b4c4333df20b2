/*
 * Gson holder for one room's id, name, photo and user count. The only field with a setter is the
 * transient click flag, which Gson skips in both directions.
 */
package com.dorvenor.chatvideo.model;

/**
 * A chat room (Gson, field names are the JSON keys).
 */
public class Room {
    private String id;
    private String name;
    private String photo;
    private int numberOfUsers;
    // Client only: set when the user picks this room.
    private transient boolean click;

    public Room() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getNumberOfUsers() {
        return numberOfUsers;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
