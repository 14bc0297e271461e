package com.telsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalrivo.health08.R;
import com.syrorel.usleepcloud.Activity_Welcome_page;
import com.syrorel.usleepcloud.DataRestore;
import com.syrorel.usleepcloud.HttpURLConnection_POST;
import com.syrorel.usleepcloud.MainActivity;
import com.syrorel.usleepcloud.TestSupport;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import cloudserver.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Push messages as the push service delivers them: registration, arrival, click. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers a push broadcast to the app's receivers, as the push service does. */
	private void deliver(String action, MiPushMessage message) {
		// The third argument is a receiver permission: only receivers holding it get this
		// broadcast.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message),
				app.getPackageName() + ".permission.MIPUSH_RECEIVE");
		// Runs the queued main-looper work so the receivers have finished before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationIdIsSavedAndSentWithTheNextLogin() throws Exception {
		// The token must already be in the preferences once pending work has run; a null fails
		// here.
		shadowOf(Looper.getMainLooper()).idle();
		String token = app.getSharedPreferences("remote_data", 0).getString("token", null);
		assertNotNull(token);
		// cloudServer() overwrites the address, so it is kept and put back in the finally block
		// for the other tests.
		String address = DataRestore.server_address;
		CloudServer server = TestSupport.cloudServer();
		try {
			assertEquals("1", new HttpURLConnection_POST("register.php", "{\"b_account\":\"ann\",\"b_password\":\"pw1\","
					+ "\"b_confirem_password\":\"pw1\",\"b_email\":\"ann@example.com\"}").sendHttpURLConnectionPOST());
			Activity_Welcome_page welcome = Robolectric.buildActivity(Activity_Welcome_page.class)
					.setup().get();
			((EditText) welcome.findViewById(R.id.account_number)).setText("ann");
			((EditText) welcome.findViewById(R.id.password)).setText("pw1");
			welcome.findViewById(R.id.button_login).performClick();
			// waitFor runs the looper for up to 30 s, until the login has queued an activity
			// start.
			TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
			assertEquals(MainActivity.class.getName(),
					shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
			Field accounts = CloudServer.class.getDeclaredField("accounts");
			accounts.setAccessible(true);
			Object account = ((Map<?, ?>) accounts.get(server)).get("ann");
			Field sent = account.getClass().getDeclaredField("token");
			sent.setAccessible(true);
			assertEquals(token, sent.get(account));
		} finally {
			DataRestore.server_address = address;
			server.stop();
		}
	}

	@Test
	public void anArrivedNotificationIsShownByMainActivity() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		deliver(PushMessageReceiver.ACTION_MESSAGE_ARRIVED,
				new MiPushMessage("Time to check the mat", null, null, true));
		// Moves the looper clock on a second, so work posted with a delay also runs before the
		// dialog is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Time to check the mat", shadowOf(dialog).getMessage().toString());
		assertFalse(DataRestore.notificationOn);
	}

	@Test
	public void aNotificationClickBringsTheAppForward() {
		deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE,
				new MiPushMessage("Time to check the mat", "alerts", null, true));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_Welcome_page.class.getName(), started.getComponent().getClassName());
		// Only the new-task bit is compared; any other flags on the intent are masked off.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
