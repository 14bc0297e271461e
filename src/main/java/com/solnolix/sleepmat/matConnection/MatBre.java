package com.solnolix.sleepmat.matConnection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solnolix.sleepmat.SleepMat;
import com.tutk.IOTC.IOTCAPIs;

import org.apache.commons.codec.DecoderException;

/**
 * BRE mode: the mat behind the BRE Wi-Fi bridge, reached by SleepMat.breUID through RDTClient. A
 * Handler on the main looper polls RDTClient's response queue and session, and raises the events.
 */
public class MatBre extends MatConnection {

	public static final String TAG = "MatBre";
	static final int POLL_INTERVAL = 100;
	static final int CONNECT_TIMEOUT = 20000;

	static MatBre matBre;

	final Handler handler = new Handler(Looper.getMainLooper());
	RDTClient rdtClient = new RDTClient(handler);
	long connectStarted;
	boolean channel1Open;

	public static synchronized MatBre getConnection(Context context) {
		if (matBre == null) {
			matBre = new MatBre();
		}
		return matBre;
	}

	/**
	 * Hands queued responses on in arrival order, then follows the session: connected once the
	 * session (and its RDT channel) is up, failed on a connect error or timeout, disconnected when
	 * the status thread marks a live session dead.
	 */
	final Runnable poll = new Runnable() {
		public void run() {
			String response;
			while ((response = rdtClient.readResponse()) != null) {
				try {
					listener.dataReceived(response);
				} catch (RuntimeException e) {
					Log.e(TAG, "unreadable response " + response, e);
				}
			}
			if (matConnectionMode != MatConnectionMode.MAT_BRE) {
				return; // a listener closed the connection
			}

			int sid = rdtClient.getSID();
			if (matConnectionState == MatConnectionState.CONNECTED) {
				if (sid < 0) {
					end();
					listener.matDisconnected();
					return;
				}
			} else if (sid >= 0 && (!rdtClient.isRDT || rdtClient.mRDT_ID >= 0)) {
				byte mode = rdtClient.m_stSInfo.Mode;
				matConnectionBreMode = mode == 2 ? MatConnectionBreMode.MAT_BRE_LAN
						: mode == 1 ? MatConnectionBreMode.MAT_BRE_RELAY : MatConnectionBreMode.MAT_BRE_P2P;
				listener.matConnectedBreMode(matConnectionBreMode);
				matConnectionState = MatConnectionState.CONNECTED;
				listener.matConnected();
			} else if (sid < -1 || System.currentTimeMillis() - connectStarted > CONNECT_TIMEOUT) {
				failed(rdtClient.connectMessage != null ? rdtClient.connectMessage : "Timeout when connecting.");
				return;
			}
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	@Override
	public boolean startConnection() {
		matConnectionMode = MatConnectionMode.MAT_BRE;
		matConnectionState = MatConnectionState.NOT_CONNECTED;
		matConnectionBreMode = MatConnectionBreMode.MAT_BRE_NONE;
		// A client per session: the read loop of a stopped one ends on its own stop flag.
		final RDTClient client = rdtClient = new RDTClient(handler);
		// The queue is static and outlives sessions.
		while (client.readResponse() != null) {
		}
		connectStarted = System.currentTimeMillis();

		final String uid = SleepMat.breUID;
		new Thread("MatBre connect") {
			public void run() {
				final int init = client.initIOTC();
				if (init >= 0 || init == IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED) {
					client.startSession(uid);
				} else {
					handler.post(new Runnable() {
						public void run() {
							failed("IOTC initialise failed (" + init + ")");
						}
					});
				}
			}
		}.start();
		handler.postDelayed(poll, POLL_INTERVAL);
		return true;
	}

	void failed(String message) {
		end();
		listener.matConnectionFailed(message);
	}

	/**
	 * Stops polling, the session and IOTC; the next start initialises IOTC again.
	 */
	void end() {
		handler.removeCallbacks(poll);
		if (channel1Open) {
			rdtClient.closeChannel1();
			channel1Open = false;
		}
		rdtClient.stopSession();
		rdtClient.unInitIOTC();
		matConnectionMode = MatConnectionMode.MAT_NONE;
		matConnectionState = MatConnectionState.NOT_CONNECTED;
	}

	@Override
	public void closeConnection() {
		boolean wasConnected = matConnectionState == MatConnectionState.CONNECTED;
		end();
		if (wasConnected && listener != null) {
			listener.matDisconnected();
		}
	}

	@Override
	void send(String data) throws DecoderException {
		rdtClient.write(data);
	}

	@Override
	public void writeDataCh1(byte[] data) {
		if (!channel1Open) {
			rdtClient.openChannel1();
			channel1Open = true;
		}
		try {
			rdtClient.write1(data);
		} catch (DecoderException e) {
			Log.e(TAG, "channel 1 write failed", e);
		}
	}
}
