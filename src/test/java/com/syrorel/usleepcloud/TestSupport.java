package com.syrorel.usleepcloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import bre.BreDevice;
import cloudserver.CloudServer;

/** What the app's tests share: waiting on the main looper, the stand-ins on loopback, screenshots. */
public class TestSupport {

	/** Runs the main looper (and the clock) until the condition holds, for at most 30 s; asks it once a round. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		boolean done = condition.call();
		for (int i = 0; i < 600 && !done; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			done = condition.call();
		}
		assertTrue(done);
	}

	/** Starts the cloud server stand-in on a free port and points the app at it. */
	public static CloudServer cloudServer() throws IOException {
		CloudServer server = CloudServer.start(0);
		DataRestore.server_address = "http://127.0.0.1:" + server.port() + "/bedding/";
		return server;
	}

	/** Starts a BRE device stand-in (password admin) on a free port and lets the IOTC stand-in reach it. */
	static BreDevice breDevice(String uid, String... networks) throws IOException {
		BreDevice device = new BreDevice(0, uid, "admin", networks);
		System.setProperty("iotc.devices", uid + "=127.0.0.1:" + device.getPort());
		return device;
	}

	/**
	 * The Bluetooth mat's link drops. Android fails the reader of a closed socket; Robolectric's
	 * socket pipe fails it once the thread that wrote last to its feeder has ended.
	 */
	public static void hangUp(OutputStream feeder) throws InterruptedException {
		Thread last = new Thread(() -> {
			try {
				feeder.write(0xFF);
				feeder.flush();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		last.start();
		last.join();
	}

	/** Draws the view into target/screens/NAME.png. */
	static void shot(View root, String name) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		save(bitmap, name);
	}

	static void save(Bitmap bitmap, String name) throws IOException {
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
