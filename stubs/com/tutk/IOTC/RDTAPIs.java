package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TUTK RDT library (reliable data channel over an IOTC session). An RDT channel
 * here is the third stream of an IOTCAPIs session: its frames travel with the RDT kind byte, so they
 * stay apart from session channels 0 and 1. Ids start at 0.
 */
public class RDTAPIs {

	public static final int RDT_ER_INVALID_RDT_ID = -10008;

	static final Map<Integer, IOTCAPIs.Session> channels = new ConcurrentHashMap<Integer, IOTCAPIs.Session>();
	static final AtomicInteger nextId = new AtomicInteger();

	public static int RDT_Initialize() {
		return 0;
	}

	public static int RDT_DeInitialize() {
		channels.clear();
		return 0;
	}

	/**
	 * Opens the RDT stream on a live session; the empty RDT frame tells the device it is open.
	 */
	public static int RDT_Create(int sid, int timeoutMs, int channel) {
		IOTCAPIs.Session session = IOTCAPIs.sessions.get(sid);
		if (session == null) {
			return IOTCAPIs.IOTC_ER_INVALID_SID;
		}
		int ret = session.send(IOTCAPIs.KIND_RDT, new byte[0], 0);
		if (ret < 0) {
			return ret;
		}
		int id = nextId.getAndIncrement();
		channels.put(id, session);
		return id;
	}

	public static int RDT_Read(int id, byte[] buf, int max, int timeoutMs) {
		IOTCAPIs.Session session = channels.get(id);
		return session == null ? RDT_ER_INVALID_RDT_ID : session.receive(IOTCAPIs.KIND_RDT, buf, max, timeoutMs);
	}

	public static int RDT_Write(int id, byte[] buf, int len) {
		IOTCAPIs.Session session = channels.get(id);
		return session == null ? RDT_ER_INVALID_RDT_ID : session.send(IOTCAPIs.KIND_RDT, buf, len);
	}

	public static int RDT_Abort(int id) {
		return RDT_Destroy(id);
	}

	public static int RDT_Destroy(int id) {
		return channels.remove(id) == null ? RDT_ER_INVALID_RDT_ID : 0;
	}
}
