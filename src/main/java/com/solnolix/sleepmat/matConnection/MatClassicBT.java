package com.solnolix.sleepmat.matConnection;

import android.content.Context;

import com.solnolix.sleepmat.matConnection.classic.BluetoothAppManager;
import com.solnolix.sleepmat.matConnection.classic.SleepMatConnectionClassicInterface;
import com.solnolix.sleepmat.util.ParseUtil;

import org.apache.commons.codec.DecoderException;

/**
 * Classic mode: the mat over a Bluetooth SPP link that BluetoothAppManager finds and opens. Bytes
 * read are handed on as hex text, in the pieces the socket gave.
 */
public class MatClassicBT extends MatConnection implements SleepMatConnectionClassicInterface {

	static MatClassicBT matClassicBT;

	final Context context;
	BluetoothAppManager bluetoothAppManager;

	MatClassicBT(Context context) {
		this.context = context;
	}

	public static synchronized MatClassicBT getConnection(Context context) {
		if (matClassicBT == null) {
			matClassicBT = new MatClassicBT(context);
		}
		return matClassicBT;
	}

	/**
	 * Must run on a Looper thread; false when the device has no Bluetooth adapter.
	 */
	@Override
	public boolean startConnection() {
		bluetoothAppManager = BluetoothAppManager.getBluetoothManager(context);
		if (bluetoothAppManager == null) {
			return false;
		}
		bluetoothAppManager.setListener(this);
		matConnectionMode = MatConnectionMode.MAT_CLASSIC;
		bluetoothAppManager.connect(0);
		return true;
	}

	@Override
	public void closeConnection() {
		matConnectionMode = MatConnectionMode.MAT_NONE;
		if (bluetoothAppManager != null) {
			bluetoothAppManager.disconnect();
		}
	}

	@Override
	void send(String data) throws DecoderException {
		bluetoothAppManager.write(ParseUtil.hexToByteArray(data));
	}

	/**
	 * SPP has a single stream, so the raw bytes go on it.
	 */
	@Override
	public void writeDataCh1(byte[] data) {
		bluetoothAppManager.write(data);
	}

	@Override
	public void setState(MatConnectionState state) {
		matConnectionState = state;
	}

	@Override
	public void noDeviceFound() {
		listener.noDeviceFound();
	}

	@Override
	public void dataReceived(byte[] data) {
		listener.dataReceived(ParseUtil.byteArrayToHex(data));
	}

	@Override
	public void matConnected() {
		bluetoothAppManager.setSppConnected(true);
		listener.matConnected();
	}

	@Override
	public void matDisconnected() {
		bluetoothAppManager.setSppConnected(false);
		matConnectionMode = MatConnectionMode.MAT_NONE;
		listener.matDisconnected();
	}

	@Override
	public void matConnectionFailed(String deviceAddress) {
		listener.matConnectionFailed(deviceAddress);
	}
}
