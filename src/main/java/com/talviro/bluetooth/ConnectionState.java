/*
 * Enumerates the states of an e-board connection. Receivers turn arg1 back into a state by its
 * ordinal, so the order must not change.
 */
package com.talviro.bluetooth;

/**
 * State of an e-board connection, posted as message arg1 (the ordinal) to the e-board handler.
 */
public enum ConnectionState {
    DISCONNECTED,
    LISTEN,
    CONNECTING,
    CONNECTED,
    UNSUPPORTED;

    public static ConnectionState[] cachedValues;
}
