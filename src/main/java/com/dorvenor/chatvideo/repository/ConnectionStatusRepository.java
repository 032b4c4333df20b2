/*
 * Maps socket lifecycle events to a ConnectionStatus that screens can observe. A connect gives
 * CONNECTED, a connection error gives RECONNECTING, and a disconnect gives one or the other
 * depending on its reason. The listeners are registered once, in the constructor.
 */
package com.dorvenor.chatvideo.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvenor.chatvideo.ConnectionStatus;
import com.dorvenor.chatvideo.utils.SocketManager;

import io.socket.client.Socket;

/**
 * The state of the socket connection, as LiveData.
 */
public class ConnectionStatusRepository {

    /**
     * Starts as DISCONNECTED, so observers see a value before the first socket event.
     */
    private final MutableLiveData<ConnectionStatus> connectionStatus = new MutableLiveData<>(ConnectionStatus.DISCONNECTED);

    public ConnectionStatusRepository(SocketManager socketManager) {
        // postValue accepts calls from any thread, unlike setValue.
        socketManager.on(Socket.EVENT_CONNECT, args -> connectionStatus.postValue(ConnectionStatus.CONNECTED));
        socketManager.on(Socket.EVENT_DISCONNECT, args -> {
            // After disconnect() or a disconnect by the server the socket stays down; after any other
            // cause (transport closed, ping timeout) it reconnects by itself.
            String reason = args.length > 0 ? String.valueOf(args[0]) : "";
            // Example: the reason ping timeout gives RECONNECTING; an event with no reason gives
            // an empty string and also RECONNECTING.
            boolean ended = reason.equals("io client disconnect") || reason.equals("io server disconnect");
            connectionStatus.postValue(ended ? ConnectionStatus.DISCONNECTED : ConnectionStatus.RECONNECTING);
        });
        socketManager.on(Socket.EVENT_CONNECT_ERROR, args -> connectionStatus.postValue(ConnectionStatus.RECONNECTING));
    }

    public LiveData<ConnectionStatus> getConnectionStatus() {
        return connectionStatus;
    }
}
