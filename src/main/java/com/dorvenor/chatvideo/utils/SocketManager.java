/*
 * Keeps a registry of event listeners by name and at most one socket. initSocket replaces the
 * socket and replays the registry onto it, while on and off change both the registry and the
 * current socket, so listeners carry over when the socket is made again for a new user. Every
 * method locks the manager, so a listener added while initSocket runs lands either in the replay
 * or on the new socket. emit, connect and disconnect do nothing until initSocket has run.
 */
package com.dorvenor.chatvideo.utils;

import com.dorvenor.chatvideo.BuildConfig;
import com.dorvenor.chatvideo.model.Usuario;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The app's one Socket.IO connection to the backend (BuildConfig.BACKEND_URL).
 * Listeners may be added before initSocket: they are kept here and put on every socket it makes.
 * Listeners run on the socket's own thread.
 */
public class SocketManager {

    private Socket socket;
    private final Map<String, List<Emitter.Listener>> listeners = new ConcurrentHashMap<>();

    /**
     * Opens the connection for this user, who is known to the server by the query parameter userId.
     */
    public synchronized void initSocket(Usuario user) {
        // An earlier socket is disconnected before it is replaced, so the previous user's
        // connection does not stay open beside the new one.
        if (socket != null) {
            socket.disconnect();
        }
        IO.Options options = new IO.Options();
        // A connection of its own, so the query is this user's even when an earlier one used the URL.
        options.forceNew = true;
        options.query = "userId=" + user.getId();
        socket = IO.socket(URI.create(BuildConfig.BACKEND_URL), options);
        // Every registered listener is attached before connect, so events the server sends right
        // after connecting already have their handlers.
        for (Map.Entry<String, List<Emitter.Listener>> entry : listeners.entrySet()) {
            for (Emitter.Listener listener : entry.getValue()) {
                socket.on(entry.getKey(), listener);
            }
        }
        socket.connect();
    }

    public synchronized void on(String event, Emitter.Listener listener) {
        // The list keeps duplicates: calling on twice with the same listener stores it twice, and
        // initSocket then attaches both copies.
        listeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
        if (socket != null) {
            socket.on(event, listener);
        }
    }

    public synchronized void off(String event, Emitter.Listener listener) {
        List<Emitter.Listener> list = listeners.get(event);
        if (list != null) {
            // remove drops only the first equal entry. An emptied list stays in the map, and
            // initSocket then attaches nothing for that event.
            list.remove(listener);
        }
        if (socket != null) {
            socket.off(event, listener);
        }
    }

    public synchronized void emit(String event, Object... args) {
        if (socket != null) {
            socket.emit(event, args);
        }
    }

    // Before initSocket there is no socket, and connect does nothing.
    public synchronized void connect() {
        if (socket != null) {
            socket.connect();
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.connected();
    }
}
