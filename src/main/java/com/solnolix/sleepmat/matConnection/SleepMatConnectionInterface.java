/*
 * Callbacks for the mat connection: received data, connect, disconnect, BRE-mode connect, no
 * device found and failure, plus a write hook.
 */
package com.solnolix.sleepmat.matConnection;

public interface SleepMatConnectionInterface {

    public void dataReceived(String data);

    public void matConnected();

    public void matDisconnected();

    public void writeData(String data);

    public void matConnectedBreMode(MatConnectionBreMode matConnectionBreMode);

    public void noDeviceFound();

    public void matConnectionFailed(String errorMessage);
}
