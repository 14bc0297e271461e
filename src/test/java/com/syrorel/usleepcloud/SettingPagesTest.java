/*
 * Tests the hub's menu pages. Settings rows are tapped by position, their dialogs filled through
 * the helpers, and values are checked in the rows, in DataRestore statics and in the "SP"
 * preferences, then reloaded by a fresh MainActivity. Other tests change sensitivity and run a
 * factory reset against a BRE device while a proxy listener records the mat's callbacks, sign out
 * in watch mode, edit the personal file, and send feedback through a CloudServer and read the
 * replies. They also switch health-record categories and start and stop MusicService. start resets
 * statics that earlier tests change and builds a new hub.
 */
package com.syrorel.usleepcloud;

import static com.syrorel.usleepcloud.TestSupport.breDevice;
import static com.syrorel.usleepcloud.TestSupport.cloudServer;
import static com.syrorel.usleepcloud.TestSupport.shot;
import static com.syrorel.usleepcloud.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrivo.health08.R;
import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.matCommand.SleepMatDataInterface;
import com.solnolix.sleepmat.matConnection.MatConnectionMode;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bre.BreDevice;
import cloudserver.CloudServer;

/** The settings, personal file, help and feedback, health record and music pages, opened from the hub's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingPagesTest {
	MainActivity main;

	@Before
	public void start() {
		// Statics carry over between tests; the baby's name and gender are reset to the text
		// "null".
		DataRestore.watchmode = false;
		DataRestore.baby_name = "null";
		DataRestore.baby_gender = "null";
		SleepMat.sleepMat = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	ListView openSettings() {
		main.findViewById(R.id.setting_main).performClick();
		return (ListView) main.findViewById(R.id.listView_SettingMain);
	}

	/**
	 * The position is also passed as the row id; idling afterwards runs the work the click posts,
	 * such as showing a dialog.
	 */
	static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the row again from the adapter, so it shows the current value instead of a stale
	 * view.
	 */
	static String status(ListView list, int row) {
		return text(list.getAdapter().getView(row, null, list), R.id.item_general_status);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Each dialog uses its own ids for the text field and the confirm button, so both are passed
	 * in.
	 */
	static void confirm(int edit, String value, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(edit)).setText(value);
		dialog.findViewById(button).performClick();
	}

	/**
	 * For list dialogs: taps item which, then idles so the choice is applied.
	 */
	static void choose(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingRowsChangeTheirValuesAndAreLoadedAtStart() throws Exception {
		// Known starting values, so each change made below can be seen.
		DataRestore.alarm_vibrate = false;
		DataRestore.alarm_br_slow_enable = false;
		DataRestore.alarm_volume = 40;
		ListView list = openSettings();
		// 24 rows in normal mode; the sign-out test sees 22 in watch mode.
		assertEquals(24, list.getCount());
		assertEquals("", status(list, 5));
		assertEquals("1.0", status(list, 22));
		// Row 2 becomes Yes, row 7's switch turns on, row 9 takes 25, and row 10 takes the second
		// choice, shown as 60 s.
		click(list, 2);
		click(list, 7);
		Dialog alarm = ShadowDialog.getLatestDialog();
		((CompoundButton) alarm.findViewById(R.id.alarm_switch1)).setChecked(true);
		shot(alarm.getWindow().getDecorView(), "alarm_dialog");
		alarm.findViewById(R.id.dialog_alarm_confirm_button).performClick();
		click(list, 9);
		confirm(R.id.EdittextTypeNumber, "25", R.id.dialog_alarm_confirm_button);
		click(list, 10);
		choose(1);
		// a tap on the volume slider's thumb, no change: the volume stays
		SeekBar volume = (SeekBar) list.getAdapter().getView(1, null, list).findViewById(R.id.item_volume_seekBar);
		// A start and stop of a touch with no progress change must leave the volume at 40.
		shadowOf(volume).getOnSeekBarChangeListener().onStartTrackingTouch(volume);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		// Joined into one string so a failure shows all four values together.
		assertEquals("[Yes, On, 25 bpm, 60 s]",
				"[" + status(list, 2) + ", " + status(list, 7) + ", " + status(list, 9) + ", " + status(list, 10) + "]");
		shot(main.getWindow().getDecorView(), "settings");

		// The statics are overwritten and a new MainActivity is built. It must restore the saved
		// 25, 60 and 40 and both flags from preferences, and 40 also shows the slider tap saved
		// nothing new.
		DataRestore.alarm_vibrate = false;
		DataRestore.alarm_br_slow_enable = false;
		DataRestore.mat_rapid_breth_threshold = 0;
		DataRestore.apnea_time = 30;
		DataRestore.alarm_volume = 0;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(DataRestore.alarm_vibrate && DataRestore.alarm_br_slow_enable);
		assertEquals(25, DataRestore.mat_rapid_breth_threshold);
		assertEquals(60, DataRestore.apnea_time);
		assertEquals(40, DataRestore.alarm_volume);
	}

	@Test
	public void sensitivityAndFactoryResetReachTheMat() throws Exception {
		DataRestore.mat_sensitivity = 2;
		ListView list = openSettings();
		// With no mat linked, the choice is refused with a toast and the sensitivity stays at 2.
		click(list, 16);
		choose(0);
		assertEquals(main.getString(R.string.mat_disconnection), ShadowToast.getTextOfLatestToast());
		assertEquals(2, DataRestore.mat_sensitivity);

		BreDevice device = breDevice("BRE0007");
		SleepMat.breUID = "BRE0007";
		SleepMat.breConnectPassword = "admin";
		final List<String> heard = new CopyOnWriteArrayList<String>();
		// The proxy records each callback as its method name and first argument, with a
		// MatConfiguration replaced by its sensitivityLevel; callbacks with no arguments record
		// null.
		MainActivity.sleepMat.setDataListener((SleepMatDataInterface) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { SleepMatDataInterface.class }, (proxy, method, args) -> {
					Object arg = args == null ? null : args[0];
					heard.add(method.getName() + " " + (arg instanceof MatConfiguration
							? ((MatConfiguration) arg).sensitivityLevel : arg));
					return null;
				}));
		try {
			assertTrue(MainActivity.sleepMat.startSleepMat(MatConnectionMode.MAT_BRE));
			waitFor(() -> MainActivity.sleepMat.getMatConnectionState() == MatConnectionState.CONNECTED);
			click(list, 16);
			// The first choice, Low, is stored as 0, while the mat reports it back as level 1.
			choose(0);
			// the mat answers with its configuration, sensitivity one-based
			waitFor(() -> heard.contains("onMatConfigurationReceived 1"));
			assertEquals(0, DataRestore.sp.getInt("mat_sensitivity", -1));
			assertEquals("Low", status(list, 16));

			// Row 21 asks for confirmation of the factory reset; the positive button sends it, and
			// the device's acknowledgement is awaited.
			click(list, 21);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> heard.contains("onMatAckReceived 96"));
			assertEquals(main.getString(R.string.restart_to_apply), status(list, 21));
		} finally {
			// The link, the device and the static flag outlive the test, so they are undone even
			// when an assertion fails.
			MainActivity.sleepMat.stopSleepMat();
			device.close();
			DataRestore.app_recovery = false;
		}
	}

	@Test
	public void signOutReturnsToTheWelcomePageAlsoInWatchMode() {
		DataRestore.watchmode = true;
		ListView list = openSettings();
		// Watch mode drops two rows, so sign-out sits at row 21.
		assertEquals(22, list.getCount());
		click(list, 21);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_Welcome_page.class.getName(), next.getComponent().getClassName());
		// The default is true, so this passes only if the extra was put as false.
		assertFalse(next.getBooleanExtra("firstlogin", true));
		assertTrue(main.isFinishing());
	}

	@Test
	public void personalFileRowsAreEditedAndSaved() throws Exception {
		click(openSettings(), 5);
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertEquals(8, list.getCount());
		click(list, 0);
		confirm(R.id.EdittextTypeNumber, "Mia", R.id.dialog_alarm_confirm_button);
		click(list, 1);
		// The first choice is Boy, saved as "male".
		choose(0);
		click(list, 3);
		confirm(R.id.EdittextTypeNumber, "72", R.id.dialog_alarm_confirm_button);
		click(list, 5);
		confirm(R.id.EditText_birthday, "2024/05/06", R.id.Button_birthday_confirm);
		assertEquals("[Mia, Boy, 72 cm, 2024/05/06]",
				"[" + status(list, 0) + ", " + status(list, 1) + ", " + status(list, 3) + ", " + status(list, 5) + "]");
		SharedPreferences sp = DataRestore.sp;
		assertEquals("Mia male 72 2024/05/06", sp.getString("baby_name", "") + " " + sp.getString("baby_gender", "")
				+ " " + sp.getInt("height", 0) + " " + sp.getString("baby_birthday", ""));
		shot(main.getWindow().getDecorView(), "personal_file");
	}

	@Test
	public void feedbackIsSentAndTheReplyHistoryComesFromTheServer() throws Exception {
		CloudServer server = cloudServer();
		try {
			// The account is registered on the local server first, so the feedback and reply
			// history can be found under it.
			assertEquals("1", new HttpURLConnection_POST("register.php", "{\"b_account\":\"mom\",\"b_password\":\"pw\","
					+ "\"b_confirem_password\":\"pw\",\"b_email\":\"mom@example.com\"}").sendHttpURLConnectionPOST());
			DataRestore.useraccount = "mom";
			DataRestore.userpassword = "pw";
			// Row 20 opens help with 17 rows; row 3 shows the third common-problem text.
			click(openSettings(), 20);
			ListView help = (ListView) main.findViewById(R.id.listView_SettingMain);
			assertEquals(17, help.getCount());
			click(help, 3);
			assertEquals(main.getString(R.string.problem_content3), text(main.getWindow().getDecorView(),
					R.id.common_problem_content));

			// Back returns to the hub before the settings menu is opened again.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			click(openSettings(), 20);
			click((ListView) main.findViewById(R.id.listView_SettingMain), 16);
			main.findViewById(R.id.problem2).performClick();
			((TextView) main.findViewById(R.id.feedback_opinion)).setText("夜裡醒來三次");
			main.findViewById(R.id.feedback_confirm).performClick();
			waitFor(() -> "Sent to customer service".equals(ShadowToast.getTextOfLatestToast()));
			// A service reply is posted to thread 1 the way the server side would post it.
			assertEquals("1", new HttpURLConnection_POST("service_reply.php",
					"{\"b_id\":\"1\",\"b_content\":\"Please raise the sensitivity\"}").sendHttpURLConnectionPOST());

			// Row 14 loads the reply history from the server, so the test waits for the adapter to
			// change type.
			click((ListView) main.findViewById(R.id.listView_SettingMain), 14);
			waitFor(() -> ((ListView) main.findViewById(R.id.listView_SettingMain))
					.getAdapter() instanceof Adapter_ListView_reply_history_title);
			ListView history = (ListView) main.findViewById(R.id.listView_SettingMain);
			View thread = history.getAdapter().getView(0, null, history);
			// Thread title, latest reply and one unread reply.
			assertEquals("[Product suggestion, Please raise the sensitivity, 1]", "[" + text(thread,
					R.id.item_reply_history_title) + ", " + text(thread, R.id.item_reply_history_content) + ", "
					+ text(thread, R.id.item_unread_count) + "]");
			shot(main.getWindow().getDecorView(), "reply_history");

			click(history, 0);
			waitFor(() -> ((ListView) main.findViewById(R.id.listView_SettingMain))
					.getAdapter() instanceof Adapter_ListView_reply_history_content);
			ListView talk = (ListView) main.findViewById(R.id.listView_SettingMain);
			// The thread holds the sent feedback first and then the reply.
			assertEquals(2, talk.getCount());
			assertEquals("夜裡醒來三次", text(talk.getAdapter().getView(0, null, talk), R.id.item_content));
			shot(main.getWindow().getDecorView(), "conversation");
		} finally {
			server.stop();
		}
	}

	@Test
	public void healthRecordCategoryButtonsSwitchTheList() throws Exception {
		main.findViewById(R.id.health_record).performClick();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertEquals(2, list.getCount());
		assertEquals("Temperature (°C)", text(list.getAdapter().getView(0, null, list), R.id.average_select));
		// The weight category lists 4 rows, and the selection moves from the temperature button to
		// the weight button.
		main.findViewById(R.id.btton_weight).performClick();
		assertEquals(4, list.getCount());
		assertEquals("Body fat rate trends", text(list.getAdapter().getView(3, null, list), R.id.trend_select));
		assertTrue(main.findViewById(R.id.btton_weight).isSelected());
		assertFalse(main.findViewById(R.id.btton_body_temperature).isSelected());
		main.findViewById(R.id.btton_blood_pressure).performClick();
		// Blood-pressure rows have no average view.
		assertNull(list.getAdapter().getView(0, null, list).findViewById(R.id.average_select));
		shot(main.getWindow().getDecorView(), "health_record");
	}

	@Test
	public void musicServicePlaysAndStops() throws Exception {
		DataRestore.baby_gender = "male";
		main.findViewById(R.id.audio).performClick();
		ListView list = (ListView) main.findViewById(R.id.listView_Music);
		assertEquals(6, list.getCount());
		assertEquals("Boy", status(list, 4));
		// Every media source reports 1000 ms and is prepared without delay, so playback starts at
		// once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		View play = main.findViewById(R.id.imageButton_music_status);
		play.performClick();
		// The hub only sends the start intent; the service is built and started here from that
		// captured intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, started).create()
				.startCommand(0, 1);
		assertTrue(service.get().mp.isPlaying());
		MediaPlayer first = service.get().mp;
		// The second start ends the first player and plays a new one.
		service.startCommand(0, 2); // a second start plays on one player
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(service.get().mp.isPlaying());
		assertTrue(play.isSelected());
		shot(main.getWindow().getDecorView(), "music");
		// A second tap stops the service.
		play.performClick();
		assertEquals(MusicService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Destroying the service releases its current player as well.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.get().mp).getState());
	}
}
