/*
 * Stand-in for a BRE Wi-Fi bridge with its sleep mat: a plain device, not a product. It listens
 * on loopback for the IOTC stand-in in stubs/com/tutk/IOTC (same wire format: one kind byte - 0
 * session channel 0, 1 session channel 1, 2 RDT, 9 hello - a 4-byte length and the payload),
 * answers SleepMat's commands with frames in the formats DataParser reads, and sends an authorised
 * link a baby status every second (with breath-scope and sound frames while those are switched on)
 * and its temperature every ten seconds.
 *
 * Run:  java stubs/bre/BreDevice.java PORT UID PASSWORD [SSID:ENCRYPTION ...]
 * e.g.  java stubs/bre/BreDevice.java 36500 BRE0001 admin Home:05 Office:03
 * then start the app with -Diotc.devices=BRE0001=127.0.0.1:36500 and the UID BRE0001.
 * PASSWORD is both the connect and the config password; each SSID:ENCRYPTION is a network that
 * the WLAN inquiry lists (ENCRYPTION as DataParser's code, e.g. 05 WPA2-PSK).
 */
package bre;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class BreDevice implements Closeable {

	static final String MAT_MAC = "AABBCCDDEEFF";
	static final String OK = "00";
	static final String NOT_AUTHORISED = "C4";
	static final String PASSWORD_FAILED = "C5";
	static final String START_FIRST = "CC";
	static final String DATA_LOST = "CE";
	/** 26.5 degrees, as the mat reports its temperature. */
	static final String TEMPERATURE = "041A05FF";

	final ServerSocket server;
	final String uid;
	final List<String> networks;
	final List<Socket> links = new ArrayList<Socket>();

	// the mat, shared by every link
	String connectPassword;
	String configPassword;
	String matName;
	int alarms;
	int sensitivity;
	int volume;
	int rxd1;
	int boardSpeaker;
	/** The mat's clock minus the host's, or null while unset (a reset mat reads 2000-01-01). */
	Long clockOffset;
	String wlanSsid = "";
	String wlanKey = "";

	public BreDevice(int port, String uid, String password, String... networks) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.uid = uid;
		this.networks = Arrays.asList(networks);
		connectPassword = password;
		configPassword = password;
		reset();
		Thread acceptor = new Thread("BreDevice " + uid) {
			public void run() {
				try {
					while (true) {
						Socket socket = server.accept();
						synchronized (links) {
							links.add(socket);
						}
						new Link(socket).start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops listening and drops every link, as a bridge that goes off. */
	public void close() throws IOException {
		server.close();
		synchronized (links) {
			for (Socket socket : links) {
				socket.close();
			}
		}
	}

	synchronized void reset() {
		matName = "Mat12";
		alarms = 0x4F;
		sensitivity = 2;
		volume = 3;
		rxd1 = 0;
		boardSpeaker = 1;
		clockOffset = null;
	}

	synchronized Calendar clock() {
		Calendar c = Calendar.getInstance();
		if (clockOffset == null) {
			c.clear();
			c.set(2000, Calendar.JANUARY, 1);
		} else {
			c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		}
		return c;
	}

	static String hex(int value, int bytes) {
		return String.format("%0" + (bytes * 2) + "X", value);
	}

	static String ascii(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			sb.append(hex(c, 1));
		}
		return sb.toString();
	}

	static String text(String hexAscii) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 2 <= hexAscii.length(); i += 2) {
			sb.append((char) Integer.parseInt(hexAscii.substring(i, i + 2), 16));
		}
		return sb.toString();
	}

	/** A command's parameters: the hex after its code, without the closing FF. */
	static String params(String cmd, int codeLength) {
		return cmd.substring(codeLength, Math.max(codeLength, cmd.length() - 2));
	}

	/**
	 * One day's raw sleep log as the new-API 23 chunks carry it: a 6-byte header, then hour blocks
	 * (hour, count, count x minute second d1 d2 temperature soundAvg soundMax), then FF FF.
	 */
	static String sleepLog(int daysAgo) {
		StringBuilder sb = new StringBuilder("000000000000");
		for (int hour = 21; hour <= 23; hour++) {
			sb.append(hex(hour, 1)).append("03");
			for (int i = 0; i < 3; i++) {
				sb.append(hex(i * 15 + daysAgo, 1)).append("00").append(i == 1 ? "01" : "00").append("1E")
						.append(hex(24 + i, 1)).append(hex(30 + i, 1)).append(hex(50 + i, 1));
			}
		}
		return sb.append("FFFF").toString();
	}

	/** One connection from the IOTC stand-in. */
	class Link extends Thread {
		final Socket socket;
		final DataOutputStream out;
		boolean rdt;
		volatile boolean authorised;
		boolean breathScope;
		boolean soundMonitor;
		long firmwareLength = -1;
		long firmwareReceived;

		Link(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
			setDaemon(true);
		}

		void send(int kind, String frame) {
			byte[] data = new byte[frame.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(frame.substring(i * 2, i * 2 + 2), 16);
			}
			try {
				synchronized (out) {
					out.writeByte(kind);
					out.writeInt(data.length);
					out.write(data);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		/**
		 * Status starts when the link is ready: its RDT channel opens, or the phone says it stays
		 * on the session channel (B10A00).
		 */
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int kind = in.readUnsignedByte();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					StringBuilder cmd = new StringBuilder();
					for (byte b : data) {
						cmd.append(hex(b & 0xFF, 1));
					}
					if (kind == 9) {
						send(9, ascii(uid));
					} else if (kind == 1) {
						firmwareReceived += data.length;
					} else if (data.length == 0 || cmd.toString().equals("B10A00FF")) {
						rdt = data.length == 0;
						Thread ticker = new Thread() {
							public void run() {
								tick();
							}
						};
						ticker.setDaemon(true);
						ticker.start();
					} else {
						for (String reply : answer(cmd.toString())) {
							send(kind, reply);
						}
					}
				}
			} catch (IOException e) {
				close();
			}
		}

		/**
		 * Says what the mat is doing once a second, its temperature every tenth second, until the
		 * link closes; only an authorised link hears it.
		 */
		void tick() {
			int second = 0;
			for (String frame : arrival()) {
				send(rdt ? 2 : 0, frame);
			}
			while (!socket.isClosed()) {
				List<String> frames = new ArrayList<String>();
				frames.add("0100" + hex(28 + second % 5, 1) + "B2FF");
				if (second % 10 == 0) {
					frames.add(TEMPERATURE);
				}
				if (breathScope) {
					frames.add("0204" + hex(0x80 + second, 1) + "02" + hex(0x40 + second, 1) + "02FF");
				}
				if (soundMonitor) {
					frames.add("0B" + hex(300 + second, 2) + "FF");
				}
				for (int i = 0; authorised && i < frames.size(); i++) {
					send(rdt ? 2 : 0, frames.get(i));
				}
				second++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		/** On a new link the mat reports its clock, and asks for the time while that is unset. */
		List<String> arrival() {
			List<String> frames = new ArrayList<String>();
			if (clockOffset == null) {
				frames.add("06FF");
			}
			frames.add(time());
			return frames;
		}

		String time() {
			Calendar c = clock();
			int year = c.get(Calendar.YEAR);
			return "24" + hex(c.get(Calendar.DAY_OF_MONTH), 1) + hex(c.get(Calendar.MONTH) + 1, 1) + hex(year / 100, 1)
					+ hex(year % 100, 1) + hex(c.get(Calendar.HOUR_OF_DAY), 1) + hex(c.get(Calendar.MINUTE), 1)
					+ hex(c.get(Calendar.SECOND), 1) + "FF";
		}

		List<String> answer(String cmd) {
			synchronized (BreDevice.this) {
				List<String> replies = new ArrayList<String>();
				String code = cmd.substring(0, 2);
				if (code.equals("B0") || code.equals("B1") || code.equals("B2")) {
					bre(cmd.substring(0, 4), cmd, replies);
				} else {
					mat(code, cmd, replies);
				}
				return replies;
			}
		}

		void mat(String code, String cmd, List<String> replies) {
			String p = params(cmd, 2);
			int arg = p.length() >= 2 ? Integer.parseInt(p.substring(0, 2), 16) : 0;
			if (code.equals("5C")) {
				replies.add("0A100314FF");
			} else if (code.equals("5F")) {
				replies.add("0D0102FF");
			} else if (code.equals("55")) {
				replies.add("0701000BFF");
			} else if (code.equals("51")) {
				replies.add(TEMPERATURE);
			} else if (code.equals("54") || code.equals("56") || code.equals("57")) {
				if (code.equals("54")) {
					alarms = arg;
				} else if (code.equals("56")) {
					sensitivity = arg;
				} else {
					volume = arg;
				}
				replies.add("05" + hex(alarms, 1) + hex(sensitivity, 1) + hex(volume, 1) + "FF");
			} else if (code.equals("52")) {
				breathScope = arg == 1;
				if (breathScope) {
					replies.add("02043412CDABFF");
				}
			} else if (code.equals("5E")) {
				soundMonitor = arg == 1;
				if (soundMonitor) {
					replies.add("0B012CFF");
				}
			} else if (code.equals("5B")) {
				replies.add("09" + hex(arg, 1) + "FF");
			} else if (code.equals("53")) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(Integer.parseInt(p.substring(4, 6), 16) * 100 + Integer.parseInt(p.substring(6, 8), 16),
						Integer.parseInt(p.substring(2, 4), 16) - 1, arg, Integer.parseInt(p.substring(8, 10), 16),
						Integer.parseInt(p.substring(10, 12), 16), Integer.parseInt(p.substring(12, 14), 16));
				clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
				replies.add(time());
			} else if (code.equals("63")) {
				int daysAgo = Integer.numberOfTrailingZeros(arg);
				int offset = Integer.parseInt(p.substring(2, 6), 16) * 2;
				String log = sleepLog(daysAgo);
				String chunk = log.substring(Math.min(offset, log.length()),
						Math.min(offset + Integer.parseInt(p.substring(6, 8), 16) * 2, log.length()));
				Calendar c = clock();
				c.add(Calendar.DATE, -daysAgo);
				replies.add("23" + hex(arg, 1) + hex(c.get(Calendar.YEAR), 2) + hex(c.get(Calendar.MONTH) + 1, 1)
						+ hex(c.get(Calendar.DAY_OF_MONTH), 1) + p.substring(2, 6) + hex(chunk.length() / 2, 1) + chunk);
			} else if (code.equals("74")) {
				replies.add("3101FF");
			} else if (code.equals("76")) {
				replies.add("32" + hex(rxd1, 1) + "FF");
			} else if (code.equals("78")) {
				replies.add("33" + hex(boardSpeaker, 1) + "FF");
			} else if (code.matches("58|59|5D|60|62|75|77")) {
				if (code.equals("5D")) {
					breathScope = false;
					soundMonitor = false;
				} else if (code.equals("60")) {
					reset();
				} else if (code.equals("62")) {
					matName = text(p);
				} else if (code.equals("75")) {
					rxd1 = arg;
				} else if (code.equals("77")) {
					boardSpeaker = arg;
				}
				replies.add("0C" + code + "FF");
			}
		}

		void bre(String code, String cmd, List<String> replies) {
			String p = params(cmd, 4);
			if (code.equals("B000")) {
				authorised = text(p).equals(connectPassword);
				replies.add("B050" + (authorised ? OK : PASSWORD_FAILED) + "FF");
				if (authorised) {
					replies.add("B05205312E302E3003322E310102FF");
				}
			} else if (code.equals("B100")) {
				replies.add("B110" + OK + "FF");
				String mat = MAT_MAC + hex(matName.length(), 1) + ascii(matName) + "00000000000000";
				String wifi = wlanSsid.isEmpty() ? "" : "001122334455" + hex(wlanSsid.length(), 1) + ascii(wlanSsid)
						+ "0500020000" + hex(wlanKey.length(), 1) + ascii(wlanKey);
				replies.add("B111" + hex(mat.length() / 2, 1) + mat + hex(wifi.length() / 2, 1) + wifi + "FF");
			} else if (code.equals("B101")) {
				replies.add("B112" + OK + "FF");
			} else if (code.equals("B130")) {
				for (int i = 0; i < networks.size(); i++) {
					String[] net = networks.get(i).split(":");
					String record = "00112233445" + i + hex(net[0].length(), 1) + ascii(net[0]) + net[1] + "00"
							+ (net[1].equals("01") ? "00" : "03") + "000000" + "00C80001" + hex(i + 1, 1);
					replies.add("B140" + hex(record.length() / 2, 1) + record + "FF");
				}
				replies.add("B141" + hex(networks.size(), 1) + "FF");
			} else if (code.equals("B131")) {
				int ssidLength = Integer.parseInt(p.substring(2, 4), 16) * 2;
				String ssid = text(p.substring(4, 4 + ssidLength));
				String key = p.substring(4 + ssidLength + 16);
				boolean known = false;
				for (String net : networks) {
					known |= net.startsWith(ssid + ":");
				}
				if (known) {
					wlanSsid = ssid;
					wlanKey = text(key);
				}
				replies.add("B142" + (known ? OK : "07") + "FF");
			} else if (code.equals("B150")) {
				replies.add("B16001" + MAT_MAC + hex(matName.length(), 1) + ascii(matName) + "FF");
				replies.add("B16101" + OK + "FF");
			} else if (code.equals("B151")) {
				replies.add("B16201" + (p.startsWith("01" + MAT_MAC) ? OK : "83") + "FF");
			} else if (code.equals("B152")) {
				replies.add("B16301" + OK + "FF");
			} else if (code.equals("B153")) {
				replies.add("B16101" + OK + "FF");
			} else if (code.startsWith("B2")) {
				config(code, p, replies);
			}
		}

		void config(String code, String p, List<String> replies) {
			String type = p.length() >= 2 ? p.substring(0, 2) : "00";
			String reply = "B2" + hex(Integer.parseInt(code.substring(2), 16) + 0x50, 1) + type;
			if (code.equals("B201")) {
				replies.add(authorised ? "B251000005312E302E3003322E310102FF" : "B251" + NOT_AUTHORISED + "FF");
			} else if (!authorised) {
				replies.add(reply + NOT_AUTHORISED + "FF");
			} else if (code.equals("B200")) {
				replies.add(reply + (type.equals("00") || text(p.substring(2)).equals(configPassword) ? OK : PASSWORD_FAILED) + "FF");
			} else if (code.equals("B202")) {
				if (type.equals("01")) {
					configPassword = text(p.substring(2));
				} else {
					connectPassword = text(p.substring(2));
				}
				replies.add(reply + OK + "FF");
			} else if (code.equals("B203")) {
				firmwareLength = Long.parseLong(text(p.substring(2)), 16);
				firmwareReceived = 0;
				replies.add("B253" + type + OK + "FF");
			} else if (code.equals("B204")) {
				String step = p.substring(2, 4);
				String status = firmwareLength < 0 ? START_FIRST : OK;
				if (step.equals("04")) {
					firmwareLength = -1;
				} else if (step.equals("02") && firmwareLength >= 0) {
					status = firmwareReceived == firmwareLength ? OK : DATA_LOST;
				}
				replies.add("B253" + type + status + "FF");
			}
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length < 3) {
			System.err.println("usage: java stubs/bre/BreDevice.java PORT UID PASSWORD [SSID:ENCRYPTION ...]");
			System.exit(2);
		}
		BreDevice device = new BreDevice(Integer.parseInt(args[0]), args[1], args[2],
				Arrays.copyOfRange(args, 3, args.length));
		System.out.println("BRE device " + args[1] + " on 127.0.0.1:" + device.getPort() + "; run the app with -D"
				+ "iotc.devices=" + args[1] + "=127.0.0.1:" + device.getPort());
		Thread.currentThread().join();
	}
}
