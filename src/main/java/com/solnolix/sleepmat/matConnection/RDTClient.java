/*
 * Connects to a mat device through the IOTC library and streams its data into a shared queue of
 * hex strings. initIOTC must run first, because startSession starts its threads only when the
 * stored init result is 0 or the already-initialized code. The session thread connects by UID,
 * sends a 4-byte command chosen by isRDT, then reads through an RDT channel or straight from the
 * IOTC session until m_bStoped turns true. A status thread checks the session every second and
 * ends the session on a failed check. write sends through the same transport choice.
 */
package com.solnolix.sleepmat.matConnection;

import android.os.Handler;
import android.util.Log;

import com.solnolix.sleepmat.util.ParseUtil;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.commons.codec.DecoderException;

public class RDTClient {

	public static final String TAG = "RDTClient";
	public static final boolean logEnabled = true;

	/**
	 * Cap for each read; each chunk that is read becomes one queued hex string.
	 */
	public static final int MAXSIZE_RECVBUF = 1024;

	String m_strUID;
	/**
	 * -1 means no RDT channel. doClient sets it from RDT_Create, and stopSession destroys the
	 * channel and resets it.
	 */
	public int mRDT_ID = -1;
	/**
	 * Volatile because the session thread writes it while the status thread and callers read it.
	 * Besides -1, it can hold a failed connect code, COMMAPIS_STOPPED, or a failed check code
	 * stored by the status thread.
	 */
	public volatile int nSID = -1;

	/**
	 * The read loops run while this is false. stopSession sets it, and so does the status thread
	 * when a session check fails.
	 */
	boolean m_bStoped = true;

	/**
	 * The text of the last connect attempt's result, for the connection's failure event.
	 */
	String connectMessage;

	public static final int COMMAPIS_INVALID_PARA = -1000;
	public static final int COMMAPIS_STOPPED = -1001;

	protected St_SInfo m_stSInfo = new St_SInfo();

	/**
	 * Picks the transport for reading and for write. It becomes false when RDT_Create fails, after
	 * which write uses IOTC_Session_Write.
	 */
	public boolean isRDT = true;

	Handler breHandler;

	/**
	 * The status thread of the running session, stopped by stopSession.
	 */
	private ThreadCheckDevStatus threadCheckDevStatus;

	/**
	 * Static, so every instance shares one queue. push adds at the head and readResponse polls the
	 * tail, which gives first-in-first-out order.
	 */
	public static LinkedList<String> receivedResponse = new LinkedList<String>();

	public RDTClient(Handler breHandler) {
		this.breHandler = breHandler;
	}

	public int initIOTC() {
		mLanSearch();
		
		// Port from the clock: millis % 10000 + 10000 lies in 10000..19999, e.g. a clock ending in
		// 4321 gives 14321.
		int nRandomPort = (int) (System.currentTimeMillis() % 10000 + 10000);
		ms_nIOTCInit = IOTCAPIs.IOTC_Initialize2(nRandomPort);

		// === Initialize RDTAPIs ===
		if ((ms_nIOTCInit >= 0) || (ms_nIOTCInit == IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED)) {
			RDTAPIs.RDT_Initialize();
		}

		return ms_nIOTCInit;
	}

	/**
	 * Reset to -13 by disconnect and unInitIOTC, which startSession does not accept, so initIOTC
	 * has to run again before a new session.
	 */
	public static int ms_nIOTCInit = -13;

	private void mLanSearch() {
		int[] nArray = new int[1];
		st_LanSearchInfo[] ab_LanSearchInfo = IOTCAPIs.IOTC_Lan_Search(nArray, 2000);

		// The search reports the number of devices found in nArray[0].
		for (int i = 0; i < nArray[0]; i++) {
			try {
				Log.e("RDTClient", "" + "UID = " + i + " = " + new String(ab_LanSearchInfo[i].UID, 0, ab_LanSearchInfo[i].UID.length, "utf-8"));
				Log.e("RDTClient", "" + "IP " + i + " = " + new String(ab_LanSearchInfo[i].IP, 0, ab_LanSearchInfo[i].IP.length, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.e("RDTClient", "" + "Port " + i + " = " + String.valueOf(ab_LanSearchInfo[i].port));
			Log.e("RDTClient", "" + "****************************");
		}
	}

	/**
	 * Leaves mRDT_ID and nSID as they are. Only the init marker is reset.
	 */
	public void disconnect() {

		if (mRDT_ID > -1)
			RDTAPIs.RDT_Abort(mRDT_ID);

		if (nSID >= 0)
			IOTCAPIs.IOTC_Session_Close(nSID);

		ms_nIOTCInit = -13;

	}

	public void unInitIOTC() {
		disconnect();

		// RDT is torn down before IOTC, the reverse of the init order.
		RDTAPIs.RDT_DeInitialize();
		IOTCAPIs.IOTC_DeInitialize();

		ms_nIOTCInit = -13;
	}

	public void setUID(String strUID) {
		m_strUID = strUID;
	}

	public void startSession(String strUID) {
		m_strUID = strUID;

		// Cleared before the threads start so the read loop can run. If init has not succeeded, no
		// thread starts and the flag stays false.
		m_bStoped = false;

		if (ms_nIOTCInit == 0 || ms_nIOTCInit == IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED) {
			new ThreadSession().start();
			threadCheckDevStatus = new ThreadCheckDevStatus();
			threadCheckDevStatus.start();
		}
	}

	public void stopSession() {
		// Set first so the read loop exits once its next read returns. IOTC_Connect_Stop aborts a
		// connect that is still pending, and clientConnectDev then sees the flag.
		m_bStoped = true;

		if (nSID > -1) {
			IOTCAPIs.IOTC_Session_Close(nSID);
			nSID = -1;
		}

		if (mRDT_ID > -1) {
			RDTAPIs.RDT_Destroy(mRDT_ID);
			mRDT_ID = -1;
		}

		IOTCAPIs.IOTC_Connect_Stop();

		if (threadCheckDevStatus != null) {
			threadCheckDevStatus.stopThread();
		}
	}

	private class ThreadCheckDevStatus extends Thread
	{
		private boolean m_bIsRunning = false;
		private Object m_waitObjForCheckDevStatus = new Object();

		public void stopThread()
		{
			// Cleared before the notify so the woken loop ends instead of waiting again.
			m_bIsRunning = false;

			synchronized (m_waitObjForCheckDevStatus)
			{
				m_waitObjForCheckDevStatus.notify();
			}
		}

		public void run() {
			super.run();
			m_bIsRunning = true;

			St_SInfo stSInfo = new St_SInfo();

			while (m_bIsRunning) {
				// A negative SID means no session yet or one that has already ended, so the check
				// is skipped but the loop keeps polling.
				if (nSID >= 0) {
					int ret = IOTCAPIs.IOTC_Session_Check(nSID, stSInfo);
					if (ret >= 0) {
						String mode = (stSInfo.Mode == 0 ? "P2P" : "Relay");
						String strInfo = ret + "  " + mode + ", localNAT=type" + IOTCAPIs.IOTC_Get_Nat_Type() + ",remoteNAT=" + stSInfo.NatType;
					} else {
						Log.e(TAG,"IOTC_Session_Check(" + nSID + ")" + ret);
						if (nSID >= 0) {
							Log.e("CONNECT","CLOSE CONNECT");
							IOTCAPIs.IOTC_Session_Close(nSID);
						}
						// Storing the negative check code keeps later rounds from checking this
						// SID again.
						nSID = ret;
						m_bIsRunning = false;
						m_bStoped = true;
						if (logEnabled) Log.d(TAG, "disconnected..");
					}
				}

				synchronized (m_waitObjForCheckDevStatus) {
					try {
						// Waits up to 1000 ms. stopThread's notify cuts the wait short.
						m_waitObjForCheckDevStatus.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Log.i("IOTCamera", "===ThreadCheckDevStatus exit===");
		}
	}


	class ThreadSession extends Thread {
		byte[] mRecvBuf = new byte[MAXSIZE_RECVBUF];

		public ThreadSession() {

		}

		public void run() {
			doClient();
			try {
				// Sleeps 5 s after doClient returns, then the thread ends.
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		private int clientConnectDev() {
			if (logEnabled) Log.d(TAG, "Connecting IOTC with UID " + m_strUID);
			Log.e("CONNECT","CREATE IOTC_Connect_ByUID: " + m_strUID);
			// Blocks until connected or failed. This local nSID hides the field.
			int nSID = IOTCAPIs.IOTC_Connect_ByUID(m_strUID);
			String message;
			String sidInfo = "nSID:" + nSID;

			// Negative codes map to log messages. -3 is not treated as an error here and takes the
			// session-info branch instead.
			if (nSID < 0 && nSID != -3) {
				switch (nSID) {
				case IOTCAPIs.IOTC_ER_DEVICE_NOT_LISTENING:
					message = String.format("BRE device is not listening (%d)", nSID);
					break;
				case -19:
					message = String.format("BRE is not connected (%d)", nSID);
					break;
				case IOTCAPIs.IOTC_ER_TIMEOUT:
					message = String.format("Timeout when connecting.(%d)", nSID);
					break;
				case IOTCAPIs.IOTC_ER_UNLICENSE:
					message = String.format("UID is not registered when connecting.(%d)", nSID);
					break;
				case -18:
					message = String.format("Exceed the max session number when connecting.(%d)", nSID);
					break;
				case -2:
					message = String.format("Can't resolved server's Domain name when connecting.(%d)", nSID);
					break;
				case IOTCAPIs.IOTC_ER_UNKNOWN_DEVICE:
					message = String.format("Wrong UID when connecting.(%d)", nSID);
					break;
				case -16:
					message = String.format("Can't Get local IP when connecting.(%d)", nSID);
					break;
				case -1:
					message = String.format("Server not response when connecting.(%d)", nSID);
					break;
				case IOTCAPIs.IOTC_ER_NOT_INITIALIZED:
					message = String.format("Don't call IOTC_Initialize() when connecting.(%d)", nSID);
					break;
				case IOTCAPIs.IOTC_ER_CONNECT_IS_CALLING:
					message = String.format("IOTC_Connect_ByXX() is calling when c  onnecting.(%d)", nSID);
					break;
				default:
					message = String.format("Failed to connect device when connecting.(%d)", nSID);
				}
				Log.d(TAG, "ERROR===" + message);
			} else {

				IOTCAPIs.IOTC_Session_Check(nSID, m_stSInfo);
				String strMode = "";
				if (m_stSInfo.Mode == 0)
					strMode = "P2P";
				else if (m_stSInfo.Mode == 1)
					strMode = "Relay";
				else if (m_stSInfo.Mode == 2)
					strMode = "LAN";

				message = "Connection Mode:" + strMode + " NAT" + "(L:" + IOTCAPIs.IOTC_Get_Nat_Type() + ", R:" + m_stSInfo.NatType + ")";
				Log.d(TAG, message);

			}

			// If stopSession ran during the connect, a session opened meanwhile is closed and the
			// stopped code makes doClient skip the read loop.
			if (m_bStoped) {
				if (nSID >= 0)
					IOTCAPIs.IOTC_Session_Close(nSID);
				nSID = COMMAPIS_STOPPED;
			}

			// Set on both the failure path and the success path.
			connectMessage = message;
			return nSID;
		}


		private void doClient() {

			// Cleared before the blocking connect so the status thread does not check an old SID
			// meanwhile.
			nSID = -1;

			nSID = clientConnectDev();

			// Only a nonnegative result reaches the command write. COMMAPIS_STOPPED and -3 end the
			// thread here.
			if (nSID >= 0) {

				if (isRDT) {
					try {
						byte[] data = ParseUtil.hexToByteArray("B10A01FF");
						IOTCAPIs.IOTC_Session_Write(nSID, data, data.length, 0);
					} catch (DecoderException e) {
						e.printStackTrace();
					}

					try {
						// Waits 1 s after the RDT-mode command before creating the channel.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						byte[] data = ParseUtil.hexToByteArray("B10A00FF");
						IOTCAPIs.IOTC_Session_Write(nSID, data, data.length, 0);
					} catch (DecoderException e) {
						e.printStackTrace();
					}
				}
				if (isRDT) {
					mRDT_ID = RDTAPIs.RDT_Create(nSID, 5000, 0);

					// On failure the session is closed and no read loop runs, so the thread just
					// ends.
					if (mRDT_ID < 0) {
						IOTCAPIs.IOTC_Session_Close(nSID);
						isRDT = false;
					} else {
						isRDT = true;
						if (logEnabled) Log.d(TAG, "connected");
						int nRead = 0;

						// Reads time out at 200. Zero or negative results are ignored, so only
						// m_bStoped ends the loop.
						do {
							nRead = RDTAPIs.RDT_Read(mRDT_ID, mRecvBuf, mRecvBuf.length, 200);

							if(nRead > 0) {

								byte[] bytesResponse = Arrays.copyOfRange(mRecvBuf, 0, nRead);
								addResponse(ParseUtil.byteArrayToHex(bytesResponse));
							}
						} while (m_bStoped == false);
					}
				}
				else {
					if (logEnabled) Log.d(TAG, "connected");
					int nRead = 0;

					do {
						nRead = IOTCAPIs.IOTC_Session_Read(nSID, mRecvBuf, MAXSIZE_RECVBUF, 200, 0);
						if (nRead > 0) {
							byte[] bytesResponse = Arrays.copyOfRange(mRecvBuf, 0, nRead);
							addResponse(ParseUtil.byteArrayToHex(bytesResponse));
						}
					} while (m_bStoped == false);
				}
			}

		}
	}

	public static String verN2Str(long N) {
		return String.format("%d.%d.%d.%d", (N >> 24) & 0xFF, (N >> 16) & 0xFF, (N >> 8) & 0xFF, (N) & 0xFF);
	}


	/**
	 * Bad hex throws DecoderException before anything is sent. The IOTC path writes on channel 0.
	 */
	public void write(String sendData) throws DecoderException {
		byte[] data = ParseUtil.hexToByteArray(sendData);
		if (isRDT) {
			RDTAPIs.RDT_Write(mRDT_ID, data, data.length);
		} else {
			IOTCAPIs.IOTC_Session_Write(nSID, data, data.length, 0);
		}
	}

	/**
	 * Writes raw bytes on IOTC channel 1, the channel openChannel1 turns on.
	 */
	public void write1(byte[] data) throws DecoderException {
		IOTCAPIs.IOTC_Session_Write(nSID, data, data.length, 1);
	}

	public void openChannel1() {
		IOTCAPIs.IOTC_Session_Channel_ON(nSID,1);
	}

	public void closeChannel1() {
		IOTCAPIs.IOTC_Session_Channel_OFF(nSID,1);
	}

	public static final int STATUS_INIT_SEARCH_DEV = 10;

	int m_nSearchDev = 10;


	public void addResponse(String response) {
		synchronized (receivedResponse) {
			receivedResponse.push(response);
		}
	}

	/**
	 * Returns the oldest queued response, or null when the queue is empty.
	 */
	public String readResponse() {
		synchronized (receivedResponse) {
			if (receivedResponse.isEmpty())
				return null;

			return receivedResponse.pollLast();
		}
	}

	public int getSID() {
		return nSID;
	}

	/**
	 * Replaces the SID that writes, channel calls and the status thread use.
	 */
	public void setSID(int SID) {
		this.nSID = SID;
	}

}
