/*
 * Plain Gson holder for one live stream; absent counts read as 0 and an absent owner reads as
 * null.
 */
package com.dorvenor.chatvideo.model;

/**
 * A live stream: who broadcasts it, its likes and viewers (Gson).
 */
public class Live {
    private Usuario owner;
    private int likes;
    private int viewers;

    public Live() {
    }

    public Usuario getOwner() {
        return owner;
    }

    public int getLikes() {
        return likes;
    }

    public int getViewers() {
        return viewers;
    }
}
