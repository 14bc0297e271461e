package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TUTK IOTC P2P library (native libIOTCAPIs), with only the calls this app makes.
 * There is no P2P server: a device UID is reached over TCP at the address that the system property
 * iotc.devices gives, "UID=host:port[,UID=host:port...]" (e.g. BRE0001=127.0.0.1:36500), and every
 * session reports LAN mode. On the wire each frame is one kind byte (0 session channel 0, 1 session
 * channel 1, 2 RDT, 9 hello), a 4-byte big-endian length and the payload. The client opens with a
 * hello carrying the UID it wants (empty for a LAN search); the device answers with a hello
 * carrying its own UID. Failures return the negative IOTC codes.
 */
public class IOTCAPIs {

	public static final String DEVICES_PROPERTY = "iotc.devices";

	public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
	public static final int IOTC_ER_UNLICENSE = -10;
	public static final int IOTC_ER_NOT_INITIALIZED = -12;
	public static final int IOTC_ER_TIMEOUT = -13;
	public static final int IOTC_ER_INVALID_SID = -14;
	public static final int IOTC_ER_UNKNOWN_DEVICE = -15;
	public static final int IOTC_ER_CONNECT_IS_CALLING = -20;
	public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
	public static final int IOTC_ER_DEVICE_NOT_LISTENING = -24;
	public static final int IOTC_ER_CH_NOT_ON = -26;

	static final int KIND_CH0 = 0;
	static final int KIND_CH1 = 1;
	static final int KIND_RDT = 2;
	static final int KIND_HELLO = 9;
	static final int CONNECT_TIMEOUT = 3000;

	static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	static final AtomicInteger nextSid = new AtomicInteger();
	static volatile boolean initialized;
	static volatile Socket connecting;

	/**
	 * One TCP link to a device; a reader thread sorts incoming frames into a queue per kind.
	 */
	static class Session extends Thread {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		final List<BlockingQueue<byte[]>> queues = new ArrayList<BlockingQueue<byte[]>>();
		final byte[][] rest = new byte[3][];
		volatile boolean closed;
		volatile boolean channel1On;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			for (int i = 0; i < 3; i++) {
				queues.add(new LinkedBlockingQueue<byte[]>());
			}
			setDaemon(true);
		}

		public void run() {
			try {
				while (true) {
					int kind = in.readUnsignedByte();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					if (kind <= KIND_RDT) {
						queues.get(kind).add(data);
					}
				}
			} catch (IOException e) {
				closed = true;
			}
		}

		int send(int kind, byte[] buf, int len) {
			if (closed) {
				return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
			}
			try {
				writeFrame(out, kind, buf, len);
				return len;
			} catch (IOException e) {
				closed = true;
				return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
			}
		}

		/**
		 * Bytes of one frame that do not fit in max stay for the next read.
		 */
		int receive(int kind, byte[] buf, int max, int timeoutMs) {
			byte[] data = rest[kind];
			rest[kind] = null;
			try {
				if (data == null) {
					data = queues.get(kind).poll(timeoutMs, TimeUnit.MILLISECONDS);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (data == null) {
				return closed ? IOTC_ER_SESSION_CLOSE_BY_REMOTE : IOTC_ER_TIMEOUT;
			}
			int n = Math.min(max, data.length);
			System.arraycopy(data, 0, buf, 0, n);
			if (n < data.length) {
				byte[] left = new byte[data.length - n];
				System.arraycopy(data, n, left, 0, left.length);
				rest[kind] = left;
			}
			return n;
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	static void writeFrame(DataOutputStream out, int kind, byte[] buf, int len) throws IOException {
		synchronized (out) {
			out.writeByte(kind);
			out.writeInt(len);
			out.write(buf, 0, len);
			out.flush();
		}
	}

	/**
	 * The devices that the setting names, by UID, with their addresses.
	 */
	static Map<String, InetSocketAddress> devices() {
		Map<String, InetSocketAddress> result = new LinkedHashMap<String, InetSocketAddress>();
		String setting = System.getProperty(DEVICES_PROPERTY, "");
		for (String entry : setting.split(",")) {
			int eq = entry.indexOf('=');
			int colon = entry.lastIndexOf(':');
			if (eq > 0 && colon > eq) {
				result.put(entry.substring(0, eq).trim(), new InetSocketAddress(entry.substring(eq + 1, colon).trim(),
						Integer.parseInt(entry.substring(colon + 1).trim())));
			}
		}
		return result;
	}

	/**
	 * Opens the link and exchanges hellos; returns the UID that the device gave.
	 */
	static String hello(Socket socket, InetSocketAddress address, String uid, int timeoutMs) throws IOException {
		socket.connect(address, timeoutMs);
		socket.setSoTimeout(timeoutMs);
		byte[] wanted = uid.getBytes("UTF-8");
		writeFrame(new DataOutputStream(socket.getOutputStream()), KIND_HELLO, wanted, wanted.length);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		if (in.readUnsignedByte() != KIND_HELLO) {
			throw new IOException("no hello");
		}
		byte[] answer = new byte[in.readInt()];
		in.readFully(answer);
		socket.setSoTimeout(0);
		return new String(answer, "UTF-8");
	}

	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] count, int timeoutMs) {
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		for (InetSocketAddress address : devices().values()) {
			Socket socket = new Socket();
			try {
				st_LanSearchInfo info = new st_LanSearchInfo();
				info.UID = hello(socket, address, "", Math.min(timeoutMs, CONNECT_TIMEOUT)).getBytes("UTF-8");
				info.IP = address.getAddress().getHostAddress().getBytes("UTF-8");
				info.port = address.getPort();
				found.add(info);
			} catch (IOException e) {
				// not answering: not listed
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		count[0] = found.size();
		return found.toArray(new st_LanSearchInfo[0]);
	}

	public static int IOTC_Initialize2(int udpPort) {
		if (initialized) {
			return IOTC_ER_ALREADY_INITIALIZED;
		}
		initialized = true;
		return 0;
	}

	public static int IOTC_DeInitialize() {
		for (Integer sid : sessions.keySet()) {
			IOTC_Session_Close(sid);
		}
		initialized = false;
		return 0;
	}

	/**
	 * Blocks until the device at the UID's address answered with that UID.
	 */
	public static int IOTC_Connect_ByUID(String uid) {
		if (!initialized) {
			return IOTC_ER_NOT_INITIALIZED;
		}
		InetSocketAddress address = devices().get(uid);
		if (address == null) {
			return IOTC_ER_UNLICENSE;
		}
		Socket socket = new Socket();
		synchronized (IOTCAPIs.class) {
			if (connecting != null) {
				return IOTC_ER_CONNECT_IS_CALLING;
			}
			connecting = socket;
		}
		try {
			if (!uid.equals(hello(socket, address, uid, CONNECT_TIMEOUT))) {
				socket.close();
				return IOTC_ER_UNKNOWN_DEVICE;
			}
			Session session = new Session(socket);
			session.start();
			int sid = nextSid.getAndIncrement();
			sessions.put(sid, session);
			return sid;
		} catch (SocketTimeoutException e) {
			return IOTC_ER_TIMEOUT;
		} catch (IOException e) {
			return IOTC_ER_DEVICE_NOT_LISTENING;
		} finally {
			connecting = null;
		}
	}

	public static void IOTC_Connect_Stop() {
		Socket socket = connecting;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		Session session = sessions.get(sid);
		if (session == null) {
			return IOTC_ER_INVALID_SID;
		}
		if (session.closed) {
			return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
		}
		info.Mode = 2;
		info.NatType = 0;
		return 0;
	}

	public static int IOTC_Get_Nat_Type() {
		return 0;
	}

	public static int IOTC_Session_Write(int sid, byte[] buf, int len, int channel) {
		Session session = sessions.get(sid);
		if (session == null) {
			return IOTC_ER_INVALID_SID;
		}
		if (channel == 1 && !session.channel1On) {
			return IOTC_ER_CH_NOT_ON;
		}
		return session.send(channel == 1 ? KIND_CH1 : KIND_CH0, buf, len);
	}

	public static int IOTC_Session_Read(int sid, byte[] buf, int max, int timeoutMs, int channel) {
		Session session = sessions.get(sid);
		if (session == null) {
			return IOTC_ER_INVALID_SID;
		}
		if (channel == 1 && !session.channel1On) {
			return IOTC_ER_CH_NOT_ON;
		}
		return session.receive(channel == 1 ? KIND_CH1 : KIND_CH0, buf, max, timeoutMs);
	}

	public static void IOTC_Session_Close(int sid) {
		Session session = sessions.remove(sid);
		if (session != null) {
			session.close();
		}
	}

	public static int IOTC_Session_Channel_ON(int sid, int channel) {
		Session session = sessions.get(sid);
		if (session == null) {
			return IOTC_ER_INVALID_SID;
		}
		session.channel1On |= channel == 1;
		return 0;
	}

	public static int IOTC_Session_Channel_OFF(int sid, int channel) {
		Session session = sessions.get(sid);
		if (session == null) {
			return IOTC_ER_INVALID_SID;
		}
		session.channel1On &= channel != 1;
		return 0;
	}
}
