/*
 * Holds the like thresholds and the minimum version that Gson reads from the server. Every field
 * is an int, so a missing key reads as 0.
 */
package com.dorvenor.chatvideo.model;

/**
 * App settings sent by the server with the user (Gson).
 */
public class Config {
    // Likes needed to send a private message.
    private int likes_sendPM;
    // Likes needed to create a room.
    private int likes_create_Sala;
    private int likesVideoCall;
    // Lowest app version code the server still serves; an older app must update (MainActivity).
    private int minVersion;

    public Config() {
    }

    public int getLikes_sendPM() {
        return likes_sendPM;
    }

    public int getLikes_create_Sala() {
        return likes_create_Sala;
    }

    public int getLikesVideoCall() {
        return likesVideoCall;
    }

    public int getMinVersion() {
        return minVersion;
    }
}
