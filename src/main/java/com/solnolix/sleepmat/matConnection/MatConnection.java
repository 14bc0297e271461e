package com.solnolix.sleepmat.matConnection;

import android.util.Log;

import org.apache.commons.codec.DecoderException;

/**
 * A link to the mat. Frames go out as hex text; every event goes to the listener (SleepMat).
 */
public abstract class MatConnection {

    protected SleepMatConnectionInterface listener;
    protected volatile MatConnectionMode matConnectionMode = MatConnectionMode.MAT_NONE;
    protected volatile MatConnectionState matConnectionState = MatConnectionState.NOT_CONNECTED;
    protected volatile MatConnectionBreMode matConnectionBreMode = MatConnectionBreMode.MAT_BRE_NONE;

    public void setListener(SleepMatConnectionInterface listener) {
        this.listener = listener;
    }

    public abstract boolean startConnection();

    public abstract void closeConnection();

    /**
     * Sends a hex frame, then echoes it to the listener.
     */
    public void writeData(String data) {
        try {
            send(data);
        } catch (DecoderException e) {
            Log.e("MatConnection", "not hex: " + data, e);
        }
        if (listener != null) {
            listener.writeData(data);
        }
    }

    abstract void send(String data) throws DecoderException;

    /**
     * Raw bytes on the second channel (firmware payload).
     */
    public abstract void writeDataCh1(byte[] data);

    public MatConnectionMode getMatConnectionMode() {
        return matConnectionMode;
    }

    public MatConnectionState getMatConnectionState() {
        return matConnectionState;
    }

    public MatConnectionBreMode getMatConnectionBreMode() {
        return matConnectionBreMode;
    }
}
