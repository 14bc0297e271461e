/*
 * Callbacks through which a classic Bluetooth connection reports state changes, a failed device
 * search, received bytes, connects, disconnects and failed connects to whoever listens.
 */
package com.solnolix.sleepmat.matConnection.classic;

import com.solnolix.sleepmat.matConnection.MatConnectionState;

public interface SleepMatConnectionClassicInterface {
    void setState(MatConnectionState state);
    void noDeviceFound();
    void dataReceived(final byte[] data);
    void matConnected();
    void matDisconnected();
    void matConnectionFailed(String deviceAddress);
}
