/*
 * Gson fills both fields from the socket payload; callers branch on type and then read room.
 */
package com.dorvenor.chatvideo.model;

/**
 * Socket event about a room: "create" or "delete".
 */
public class RoomUpdateEvent {
    private String type;
    private Room room;

    public RoomUpdateEvent() {
    }

    public String getType() {
        return type;
    }

    public Room getRoom() {
        return room;
    }
}
