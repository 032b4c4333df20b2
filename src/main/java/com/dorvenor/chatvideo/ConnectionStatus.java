/*
 * Three states a connection can report: connected, disconnected, reconnecting.
 */
package com.dorvenor.chatvideo;

public enum ConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    RECONNECTING
}
