package com.solnolix.sleepmat.matConnection;

/**
 * Whether the mat's link is usable.
 */
public enum MatConnectionState {
    NOT_CONNECTED,
    CONNECTED
}
