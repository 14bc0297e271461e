/*
 * Tests the hub activity against a mat linked through Robolectric's Bluetooth shadows. In the
 * first test the device-pick screen discovers the mat, links it and links it again after the link
 * drops. The other tests open the home page with a saved address and write hex frames into the
 * RFCOMM socket's input feeder, then check the status picture, breath rate, motion counters, heart
 * rate and snoring icon. start clears static connection state in SleepMat and MainActivity, since
 * statics carry over between tests. openHomePage must run before send or sendBreathScope, because
 * it sets the mat stream they write to.
 */
package com.syrorel.usleepcloud;

import static com.syrorel.usleepcloud.TestSupport.hangUp;
import static com.syrorel.usleepcloud.TestSupport.shot;
import static com.syrorel.usleepcloud.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.health08.R;
import com.melnovia.hartrate.HeartRate_algorithm;
import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.util.ParseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.UUID;

/** The Bluetooth mat (Robolectric's Bluetooth shadows) and the home page fed by its frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {
	/**
	 * Address of the mat: the pick test gives it to the device named "SmartBabyMat-01",
	 * openHomePage saves it as "connect_address", and feeder looks up the socket by it.
	 */
	static final String MAT = "00:11:22:33:44:55";
	MainActivity main;

	@Before
	public void start() {
		// Discovery and connecting need the shadow adapter switched on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// These statics keep their values from one test to the next, so each test starts from no
		// link, no mat and no connect under way.
		SleepMat.sleepMat = null;
		SleepMat.breUID = null;
		SleepMat.connectingMacAddress = null;
		SleepMat.connectingMatVersion = 0;
		MainActivity.bluetoothConnected = false;
		MainActivity.connecting = false;
		// the microphone hears silence, at its own pace
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					// At the 8000 samples a second the snoring test counts with, size/8 ms is the
					// time size samples take, so 1600 samples wait 200 ms.
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					// An interrupted wait reports zero samples read.
					return 0;
				}
				return size;
			}
		});
	}

	@After
	public void stop() {
		// Every test assigns main before this runs; Back is pressed and the looper run a second so
		// posted work finishes before the link is dropped.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The retry flag goes off before the disconnect, because the pick test shows that a
		// dropped link is linked again.
		MainActivity.connect_retry_Running = false;
		MainActivity.disconnectBRE();
		// Set back to 0 because the status test stores 1 (Fahrenheit), and this static would
		// otherwise carry into later tests.
		DataRestore.mat_temperature_unit = 0;
	}

	@Test
	public void bluetoothPickConnectsTheMat() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.linearlayoutConnect).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Mat_Bluetooth_Setting_Activity screen = Robolectric.buildActivity(Mat_Bluetooth_Setting_Activity.class,
				intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView_bluetooth_device);
		// The search button in the list's first row starts discovery on the shadow adapter.
		list.getAdapter().getView(0, null, list).findViewById(R.id.button_bluetooth_search).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// A phone and the mat are announced as ACTION_FOUND broadcasts; idling the main looper
		// delivers them to the screen's receiver.
		for (String name : new String[] { "Phone", "SmartBabyMat-01" }) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance(name.equals("Phone") ? "66:77:88:99:AA:BB" : MAT);
			shadowOf(device).setName(name);
			screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("SmartBabyMat-01", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.textView_bt_device_name)).getText().toString());
		// Tapping the mat's row shows a dialog, saves its address and links in the background, so
		// the static flag is polled rather than read once.
		shadowOf(list).performItemClick(1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(MAT, screen.getSharedPreferences("SP", 0).getString("connect_address", ""));
		waitFor(() -> MainActivity.bluetoothConnected);
		assertEquals("連線成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// a mat picked in the session is linked again after its link drops
		hangUp(feeder());
		// Both waits are needed: without this one, the next wait could pass before the drop had
		// been noticed.
		waitFor(() -> !MainActivity.bluetoothConnected);
		waitFor(() -> MainActivity.bluetoothConnected);
	}

	/**
	 * Written by send; set only by openHomePage.
	 */
	PipedOutputStream mat;

	/** The hub connects to the saved Bluetooth mat by itself; the home page is opened. */
	void openHomePage() throws Exception {
		// commit writes the address synchronously, so MainActivity finds it when it is created on
		// the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit().putString("connect_address", MAT)
				.commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MainActivity.bluetoothConnected);
		mat = feeder();
		// Switches the hub to the home page, whose views the tests read.
		main.findViewById(R.id.sleep_state).performClick();
	}

	/** The Bluetooth mat's end of the link. */
	PipedOutputStream feeder() throws Exception {
		// The feeder is the stream the app's socket reads from, so bytes written to it arrive as
		// if sent by the mat.
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAT)
				.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
	}

	/** The mat sends a frame (hex). */
	void send(String frame) throws Exception {
		mat.write(ParseUtil.hexToByteArray(frame));
		mat.flush();
	}

	/** The mat sends breath-scope samples, 16 bits each, low byte first. */
	void sendBreathScope(int... samples) throws Exception {
		// Frame layout: "02", a byte count of twice the number of samples in two hex digits, the
		// samples, then "FF". With 8 samples the count is "10"; past 127 samples it would need
		// three digits.
		StringBuilder frame = new StringBuilder(String.format("02%02X", samples.length * 2));
		for (int sample : samples) {
			// Samples must lie in 0..65535. For example 50000 is 0xC350 and is written "50C3".
			frame.append(String.format("%02X%02X", sample & 0xFF, sample >> 8));
		}
		send(frame + "FF");
	}

	TextView text(int id) {
		return (TextView) main.findViewById(id);
	}

	int picture() {
		// getCreatedFromResId tells which drawable resource the status image was last set from.
		return shadowOf(((ImageView) main.findViewById(R.id.ImageView_matStatus)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void statusPictureAndBreathRateFollowTheMatsFrames() throws Exception {
		// Saved before openHomePage so the activity loads the unit when it is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit().putInt("mat_temperature_unit", 1)
				.commit();
		openHomePage();
		send("01007FFF");
		waitFor(() -> picture() == R.drawable.no_baby);
		assertEquals(View.INVISIBLE, text(R.id.textView_BreathRate).getVisibility());
		send("01021EFF041A05FF");
		// Both values are awaited because the frame is parsed off the main thread, and the two
		// views can update at different moments.
		waitFor(() -> DataRestore.SleepStatus_now == 2 && text(R.id.textView_temperature).length() > 0);
		assertEquals("30", text(R.id.textView_BreathRate).getText().toString());
		assertEquals(View.VISIBLE, text(R.id.textView_BreathRate).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.low_battery_imageView).getVisibility());
		assertEquals("79.7°", text(R.id.textView_temperature).getText().toString()); // Fahrenheit chosen
		// The sleeping picture is animated, so two readings one second apart of looper time show
		// different frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int frame = picture();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(frame != picture());
		assertTrue(picture() == R.drawable.baby_sleep_monitoring_no1 || picture() == R.drawable.baby_sleep_monitoring_no2
				|| picture() == R.drawable.baby_sleep_monitoring_no3 || picture() == R.drawable.baby_sleep_monitoring_no4);
		// NATIVE graphics mode gives the decor view real pixels to capture.
		shot(main.getWindow().getDecorView(), "home");
		hangUp(mat);
		// Hanging up the mat's end shows the link-loss picture and hides the breath rate, its unit
		// and the battery warning.
		waitFor(() -> picture() == R.drawable.link_loss);
		assertEquals(View.INVISIBLE, text(R.id.textView_BreathRate).getVisibility());
		assertEquals(View.INVISIBLE, text(R.id.textView_breathratebpm).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.low_battery_imageView).getVisibility());
	}

	@Test
	public void motionPeakIsShown() throws Exception {
		openHomePage();
		main.findViewById(R.id.textView_Calibrate).performClick(); // the counters keep their counts
		// a first swing of 3000, then one of 6000
		sendBreathScope(50000, 52000, 50000, 53000, 50000, 56000, 50000, 51000);
		waitFor(() -> text(R.id.textView_Peak_Value).getText().toString().equals("6000"));
		waitFor(() -> main.findViewById(R.id.view_motion_learning_peak).getVisibility() == View.VISIBLE);
		// the first head-shake swing is only a reference
		assertEquals("0", text(R.id.textView_ShookHead).getText().toString());
		// one 3000 higher counts
		sendBreathScope(59000, 50000, 51000);
		waitFor(() -> text(R.id.textView_ShookHead).getText().toString().equals("1"));
		main.findViewById(R.id.textView_Calibrate).performClick();
	}

	@Test
	public void heartRateIsComputedFromTheSamples() throws Exception {
		openHomePage();
		// 30 s at 10 Hz of a 72/min pulse over noise
		Random noise = new Random(1);
		// Three blocks of 100 samples, each ten seconds at 10 Hz.
		for (int second = 0; second < 30; second += 10) {
			int[] samples = new int[100];
			for (int i = 0; i < 100; i++) {
				// Time in seconds modulo the 0.833 s beat at 72/min, shifted by 0.25. For example,
				// sample 5 of the first block gives 0.5 - 0.25 = 0.25.
				double t = (second * 10 + i) / 10.0 % (60 / 72.0) - 0.25;
				// A Gaussian bump of 800 on a 50000 base; at t = ±0.12 it falls to e^-1, about
				// 294. Seeded noise with deviation 20 is added.
				samples[i] = (int) (50000 + 800 * Math.exp(-t * t / 0.0144) + noise.nextGaussian() * 20);
			}
			sendBreathScope(samples);
		}
		waitFor(() -> Integer.parseInt(text(R.id.textView_HR).getText().toString()) > 0);
		int heartRate = Integer.parseInt(text(R.id.textView_HR).getText().toString());
		// The value is passed as the message, so a failure shows the rate that was computed.
		assertTrue("" + heartRate, heartRate >= 68 && heartRate <= 80);
		// The blocks are joined by a natural cubic spline, which bends smoothly through each sample:
		// there its second difference is the mean of its neighbours'.
		double[] block = new double[10];
		for (int i = 0; i < 10; i++) {
			block[i] = 1000 * Math.sin(i * 0.9);
		}
		HeartRate_algorithm.Cubic_Interpolation(block); // starts the next block from block[9], not an earlier test's point
		double[] c = HeartRate_algorithm.Cubic_Interpolation(block);
		// k runs 26, 52, … 234, the inner points where input samples fall at 26 output points
		// apart, so k-2 and k+2 stay within the output.
		for (int k = 26; k < 260; k += 26) {
			// The second difference at k is c[k-1]-2c[k]+c[k+1]. Setting it equal to half the sum
			// of those at k-1 and k+2 and multiplying by two gives this sum equal to zero, within
			// 1 on a signal of amplitude 1000.
			assertEquals(0, 4 * c[k - 1] - 6 * c[k] + 4 * c[k + 1] - c[k - 2] - c[k + 2], 1);
		}
	}

	@Test
	public void snoringIsShownFromTheMicrophone() throws Exception {
		// 2 s of digital silence, then 1 s bursts of a 60 Hz tone every 3.5 s over noise; after two
		// minutes, silence at its own pace
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The seed makes the noise the same on every run.
			final Random noise = new Random(1);
			long n;

			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, n++) {
					double t = n / 8000.0;
					// Zero for the first 2 s. After that, Gaussian noise with deviation 300 plus a
					// 60 Hz sine of amplitude 8000 during the first second of each 3.5 s, up to
					// 120 s. For example, t = 4.2 gives 0.7 and the tone plays; t = 5 gives 1.5
					// and it does not.
					data[offset + i] = (short) (t < 2 ? 0 : noise.nextGaussian() * 300
							+ (t % 3.5 < 1 && t < 120 ? 8000 * Math.sin(2 * Math.PI * 60 * t) : 0));
				}
				// Up to 120 s of samples the reads return at once so the test runs fast; after
				// that each read takes size/8 ms.
				if (n > 120 * 8000) {
					SystemClock.sleep(size / 8);
				}
				return size;
			}
		});
		openHomePage();
		View snoring = main.findViewById(R.id.snoring);
		waitFor(() -> snoring.getVisibility() == View.VISIBLE);
		assertTrue(!DataRestore.Snoring_enable);
		// off the home page nothing records; the app's own snoring event shows the same way
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		waitFor(() -> snoring.getVisibility() == View.INVISIBLE);
		// Sent after leaving the home page, so the icon comes from this event and not from
		// recording; four seconds of looper time let the posted display run.
		MainActivity.sendData(0x03E9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, snoring.getVisibility());
	}
}
