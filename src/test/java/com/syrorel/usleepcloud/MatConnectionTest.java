/*
 * Tests the hub's BRE-mode mat connection against a device from breDevice with one UID and two
 * Wi-Fi networks. The tests cover a refused password, falling back to a Bluetooth pick once the
 * UID is emptied, the BRE setting screen's search and password check, and the Wi-Fi setting
 * screen. start saves the UID and password, builds MainActivity and waits for
 * MainActivity.breConnected. stop turns off retries, drops the link, clears statics and closes the
 * device so the next test can build its own. open taps a hub menu button and builds whichever
 * activity the captured intent starts.
 */
package com.syrorel.usleepcloud;

import static com.syrorel.usleepcloud.TestSupport.breDevice;
import static com.syrorel.usleepcloud.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.health08.R;
import com.solnolix.sleepmat.SleepMat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import bre.BreDevice;

/** The mat connection in BRE mode, from the hub and its setting screens, against the BRE device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MatConnectionTest {
	/**
	 * Closed in stop, after the link has been dropped.
	 */
	BreDevice device;
	MainActivity main;

	/** The hub starts with the saved BRE UID and password and connects by itself. */
	@Before
	public void start() throws Exception {
		// The two network entries give the names Home and Office that the Wi-Fi test lists.
		device = breDevice("BRE0001", "Home:05", "Office:03");
		// commit, not apply, so the values are stored before MainActivity reads them at creation.
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit()
				.putString("bre_UID", "BRE0001").putString("bre_password", "admin").commit();
		// Cleared so the new MainActivity builds its own mat object instead of reusing one left by
		// an earlier test.
		SleepMat.sleepMat = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MainActivity.breConnected);
	}

	@After
	public void stop() throws Exception {
		// Retries go off first so that disconnecting does not start another connect while the
		// device is closing.
		MainActivity.connect_retry_Running = false;
		MainActivity.disconnectBRE();
		SleepMat.breUID = null;
		SleepMat.connectingMacAddress = null;
		MainActivity.bluetoothConnected = false;
		device.close();
	}

	<T extends Activity> T open(int menuButton, Class<T> screen) {
		main.findViewById(menuButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Fails early if the button started another screen, rather than building the wrong
		// activity.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void connectsAndAuthorisesThenARefusedPasswordFails() throws Exception {
		// The status is 1 after the authorised connect from start and -1 after the refusal below.
		assertEquals(1, DataRestore.bre_connect_status);
		SleepMat.breConnectPassword = "wrong";
		MainActivity.connect();
		waitFor(() -> DataRestore.bre_connect_status == -1);
		assertFalse(MainActivity.breConnected);
		// the refused link hears no status
		DataRestore.SleepStatus_now = 0;
		// Twenty-five rounds advance both the main looper and real time by 100 ms each, about 2.5
		// s in which a status frame on an open link would change the reset value.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertEquals(0, DataRestore.SleepStatus_now);
	}

	@Test
	public void anEmptiedUidLetsTheBluetoothPickConnect() throws Exception {
		BRE_Setting_Activity bre = open(R.id.connectStatus, BRE_Setting_Activity.class);
		((EditText) bre.findViewById(R.id.bre_UID_EditText)).setText("");
		bre.findViewById(R.id.bre_ok_button).performClick();
		bre.findViewById(R.id.bre_cancel_button).performClick();
		// Only the Bluetooth path needs the adapter, so it is switched on only here.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Mat_Bluetooth_Setting_Activity screen = open(R.id.linearlayoutConnect, Mat_Bluetooth_Setting_Activity.class);
		BluetoothDevice mat = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(mat).setName("SmartBabyMat-01");
		screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, mat));
		shadowOf(Looper.getMainLooper()).idle();
		// a second tap and Back before the connect: the receiver goes once
		shadowOf((ListView) screen.findViewById(R.id.listView_bluetooth_device)).performItemClick(1);
		shadowOf((ListView) screen.findViewById(R.id.listView_bluetooth_device)).performItemClick(1);
		// The screen is left by Back while the connect is still pending, and the flag must still
		// come up.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		waitFor(() -> MainActivity.bluetoothConnected);
	}

	@Test
	public void breSettingFailsWithAWrongPasswordAndSucceedsWithTheRightOne() throws Exception {
		BRE_Setting_Activity screen = open(R.id.connectStatus, BRE_Setting_Activity.class);
		EditText uid = (EditText) screen.findViewById(R.id.bre_UID_EditText);
		EditText password = (EditText) screen.findViewById(R.id.bre_password_editText);
		uid.setText("");
		// With the UID emptied, search lists the BRE devices in a dialog; its first row is the
		// device from start, and picking it fills in the UID.
		screen.findViewById(R.id.bre_wifi_search_button).performClick();
		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView found = (ListView) search.findViewById(R.id.lstSearchResult);
		shadowOf(found).performItemClick(0);
		assertEquals("BRE0001", uid.getText().toString());

		password.setText("wrong");
		screen.findViewById(R.id.bre_ok_button).performClick();
		waitFor(() -> screen.getString(R.string.BRE_setting_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The refused password is still saved in preferences.
		assertEquals("wrong", screen.getSharedPreferences("SP", 0).getString("bre_password", ""));

		password.setText("admin");
		screen.findViewById(R.id.bre_ok_button).performClick();
		waitFor(() -> screen.getString(R.string.BRE_setting_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		// A successful check also leaves the hub connected again.
		assertTrue(MainActivity.breConnected);
	}

	@Test
	public void wifiSettingListsTheNetworksAndSendsTheChosenOne() throws Exception {
		BRE_WiFi_Setting_Second_Activity screen = open(R.id.button_wifi_setting,
				BRE_WiFi_Setting_Second_Activity.class);
		assertEquals("BRE0001", ((TextView) screen.findViewById(R.id.editText_bre_uid)).getText().toString());
		// The connection test asks the device for its networks; both of them fill the list.
		screen.findViewById(R.id.button_bre_connection_test).performClick();
		ListView networks = (ListView) screen.findViewById(R.id.listView_wifi_list);
		waitFor(() -> networks.getCount() == 2);
		assertEquals(screen.getString(R.string.connect_success),
				((TextView) screen.findViewById(R.id.textView_connect_status)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_confirm).getVisibility());
		// Looks up which row holds Office instead of relying on a fixed order.
		int office = MainActivity.wifiDevice.get(0).ssid.equals("Office") ? 0 : 1;
		shadowOf(networks).performItemClick(office);
		View row = networks.getAdapter().getView(office, null, networks);
		assertEquals("Office", ((TextView) row.findViewById(R.id.textView_wifi_ssid)).getText().toString());
		// The picked row is marked by a background.
		assertTrue(row.getBackground() != null);
		((EditText) screen.findViewById(R.id.EditText_bre_wifi_password)).setText("secret12");
		screen.findViewById(R.id.button_confirm).performClick();
		assertTrue(screen.isFinishing());
		// Reads the device's private fields by reflection; the wait is needed because the send
		// finishes after the screen closes.
		waitFor(() -> "Office".equals(ReflectionHelpers.getField(device, "wlanSsid")));
		assertEquals("secret12", ReflectionHelpers.getField(device, "wlanKey"));
	}
}
