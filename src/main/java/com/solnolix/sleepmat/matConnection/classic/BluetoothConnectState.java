/*
 * Connection states for a classic Bluetooth link, which tell apart an SPP connection from an A2DP
 * one.
 */
package com.solnolix.sleepmat.matConnection.classic;

public enum BluetoothConnectState {
    STATE_NONE,
    STATE_CONNECTING,
    STATE_CONNECTED_PROFILE_SPP,
    STATE_CONNECTED_PROFILE_A2DP,
}
