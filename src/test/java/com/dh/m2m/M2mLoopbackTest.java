package com.dh.m2m;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dh.iot.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs the M2M jobs against a loopback peer that answers every valid frame with seq+1. */
@RunWith(RobolectricTestRunner.class)
public class M2mLoopbackTest {
	static final long DEV = 0x1122334455667788L;
	DatagramSocket peer;
	final List<Message> got = new ArrayList<>();
	Handler ui;
	/** The peer answers no frame before this time, and answers a search with this many payload bytes. */
	volatile long quietUntil;
	volatile int searchLen = 64;

	@Before
	public void startPeer() throws Exception {
		M2m.BROADCAST_ADDR = "127.0.0.1";
		ui = new Handler(Looper.getMainLooper()) {
			@Override public void handleMessage(Message m) { got.add(Message.obtain(m)); }
		};
		peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		peer.setReceiveBufferSize(1 << 22);
	}

	@After
	public void stop() {
		peer.close();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof PushServer || t.getName().matches("(sender|receiver) ?\\[(WAN|LAN)]")) t.interrupt();
	}

	/** Echoes data payloads; answers a search with a DevInfo (searchLen bytes) holding DEV little-endian at 50. */
	void answer() {
		new Thread() { public void run() {
			byte[] b = new byte[2048];
			while (!peer.isClosed()) try {
				DatagramPacket p = new DatagramPacket(b, b.length);
				peer.receive(p);
				M2m m = new M2m();
				if (m.from_buf(b, p.getLength()) != 0 || System.currentTimeMillis() < quietUntil) continue;
				byte[] pl = m.payload;
				if (m.cmd == M2m.M2M_CMD_DEV_SEARCH)
					pl = Arrays.copyOf(ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN).putLong(50, DEV).array(), searchLen);
				M2m r = new M2m(DEV, m.suid, m.cmd, (byte) (m.seq + 1), pl, (short) pl.length);
				r.flag = M2m.M2M_FLAG_RPY;
				byte[] out = new byte[2048];
				r.to_buf(out);
				peer.send(new DatagramPacket(out, r.len, p.getSocketAddress()));
			} catch (Exception e) { }
		}}.start();
	}

	Message await(int what, Object want) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : got) {
				Object v = m.obj instanceof DevInfo ? (Object) ((DevInfo) m.obj).uid : m.obj;
				if (m.what == what && Arrays.deepEquals(new Object[] {v}, new Object[] {want})) return m;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no message " + what + " " + want);
	}

	@Test
	public void deviceManagerSearchAndDataBothWays() throws Exception {
		answer();
		DeviceManager dm = new DeviceManager("127.0.0.1", peer.getLocalPort(), ui);
		dm.searchDevice(0xABCDL);
		await(M2m.M2M_CMD_DEV_SEARCH, DEV);
		byte[] data = "HELLO".getBytes();
		dm.sendMsg(0xABCDL, DEV, M2m.M2M_CMD_DATA_TRANS, data, data.length);
		// The peer echoes only a frame whose CRC checks; the echo reaches the Handler as what=2.
		Message m = await(M2m.M2M_CMD_DATA_TRANS, data);
		assertEquals(5, m.arg1);
	}

	@Test
	public void deviceManagerSendsAgainUntilAnsweredAndFlagsShortSearchReplies() throws Exception {
		answer();
		DeviceManager dm = new DeviceManager("127.0.0.1", peer.getLocalPort(), ui);
		// The first sending goes unanswered; the one sent again 2.5 s later is answered.
		quietUntil = System.currentTimeMillis() + 1000;
		byte[] data = "HELLO".getBytes();
		dm.sendMsg(0xABCDL, DEV, M2m.M2M_CMD_DATA_TRANS, data, data.length);
		await(M2m.M2M_CMD_DATA_TRANS, data);
		// A search reply too short to hold a device's details is not reported as a found device.
		searchLen = 0;
		dm.searchDevice(0xABCDL);
		assertEquals(-2, await(M2m.M2M_CMD_DEV_SEARCH, 0L).arg1);
		// and nothing was reported failed (an empty data message)
		for (Message m : got) assertTrue(m.what != M2m.M2M_CMD_DATA_TRANS || m.arg1 > 0);
	}

	@Test
	public void sessionManagerMatchesRepliesByDestinationAndSeq() throws Exception {
		answer();
		SessionManager sm = new SessionManager("127.0.0.1", peer.getLocalPort(), new M2mRcvCb() {
			public void receive_cb(long suid, byte cmd, byte[] buf, int len) {
				ui.obtainMessage(cmd, len, 0, suid).sendToTarget();
			}
		});
		// seq 127 is answered with 128, which is -128 as a byte
		sm.m_seq_map.put(DEV, (byte) 126);
		sm.pushMsg(1, DEV, M2m.M2M_CMD_DATA_TRANS, null, 0);
		await(M2m.M2M_CMD_DATA_TRANS, DEV);
		got.clear();
		// DEV-1 with seq 2, then DEV with seq 1: the sums match, yet the reply from DEV ends only DEV's session
		sm.m_seq_map.put(DEV - 1, (byte) 1);
		sm.m_seq_map.put(DEV, (byte) 0);
		sm.pushMsg(1, DEV - 1, M2m.M2M_CMD_DATA_TRANS, null, 0);
		sm.pushMsg(1, DEV, M2m.M2M_CMD_DATA_TRANS, null, 0);
		await(M2m.M2M_CMD_DATA_TRANS, DEV);
		assertEquals(DEV - 1, sm.m_session_map.values().iterator().next().duid);
	}

	@Test
	public void byteOrderHelpersSwapEveryByte() {
		assertEquals((short) 0x0180, utility.htons((short) 0x8001));
		assertEquals(0x78563412, utility.htonl(0x12345678));
		assertEquals(0xEFCDAB89, utility.ntohl(0x89ABCDEF));
		assertEquals(0x8877665544332211L, utility.htonll(0x1122334455667788L));
		byte[] b = new byte[4];
		utility.memcpy(b, 0, 0x12345678);
		assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78}, b);
		assertEquals(0x0180FF7F, utility.u32_from_bytes(new byte[] {1, (byte) 0x80, (byte) 0xFF, 0x7F}));
	}

	@Test
	public void m2mcReliableSendAndReceiveAcrossSeqWrap() throws Exception {
		answer();
		M2mc c = new M2mc("127.0.0.1", peer.getLocalPort(), 123456789L, 1000, 1);
		byte[] buf = new byte[64];
		for (int seq : new int[] {0, 254}) {
			c.send_seq = (byte) seq;
			assertEquals(3, c.reliable_send("abc".getBytes(), 3, DEV));
			assertEquals(3, c.reliable_rcv(buf, buf.length));
			assertEquals("abc", new String(buf, 0, 3));
		}
		c.close();
	}

	@Test
	public void smartConfigDatagramsDecodeBackToFields() throws Exception {
		final SmartConfig sc = new SmartConfig("Café", "secret12", "192.168.1.10", (short) 7000, 115200);
		sc.cfg.m_sendPacket.setPort(peer.getLocalPort());
		new Thread() { public void run() {
			try { sc.cfg.wifi_boradcast_cfg(1); } catch (Exception e) { }
		}}.start();
		peer.setSoTimeout(2000);
		List<Integer> lens = new ArrayList<>();
		DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
		try { while (true) { peer.receive(p); lens.add(p.getLength()); } } catch (java.net.SocketTimeoutException e) { }
		// Each byte b: two 16-byte markers, then two datagrams of 16 + 4*b.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < lens.size(); i += 4) {
			assertEquals(Arrays.asList(16, 16, lens.get(i + 2)), lens.subList(i, i + 3));
			assertEquals(lens.get(i + 2), lens.get(i + 3));
			bytes.write((lens.get(i + 2) - 16) / 4);
		}
		byte[] b = bytes.toByteArray();
		Map<Character, String> fields = new HashMap<>();
		for (int i = 0, j; i < b.length; i = j + 1) {
			for (j = i + 3; b[j] != '\n'; j++) ;
			byte[] f = Arrays.copyOfRange(b, i, j + 1);
			f[0] = f[1] = 0;
			assertEquals((short) ((b[i] & 0xff) << 8 | b[i + 1] & 0xff), utility.crc16(f, f.length));
			fields.put((char) b[i + 2], new String(b, i + 3, j - i - 3, "UTF-8"));
		}
		assertEquals("{P=secret12, S=Café, b=115200, c=7, i=192.168.1.10, m=1, p=7000}", new java.util.TreeMap<>(fields).toString());
	}
}
