package com.syrorel.usleepcloud;

import static com.syrorel.usleepcloud.TestSupport.cloudServer;
import static com.syrorel.usleepcloud.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.health08.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import cloudserver.CloudServer;

/** The welcome page's jobs, forgot password and watch mode against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {

	private CloudServer server;
	private Activity page;
	/**
	 * Read when the instance is built, before startServer repoints the static address, so
	 * stopServer can restore the value other test classes expect.
	 */
	private final String serverAddress = DataRestore.server_address;

	@Before
	public void startServer() throws Exception {
		server = cloudServer();
		// This account is the one most tests log in with or add as a remote mat.
		post("register.php", "\"b_account\":\"amy\",\"b_password\":\"pw1\",\"b_confirem_password\":\"pw1\","
				+ "\"b_email\":\"amy@example.com\"");
	}

	@After
	public void stopServer() {
		server.stop();
		DataRestore.server_address = serverAddress;
		// Remote-mat login sets this static flag, and it would otherwise carry into the next test.
		DataRestore.watchmode = false;
	}

	private static void post(String api, String fields) {
		// A reply of "error" from the POST helper counts as a failed request.
		assertFalse(new HttpURLConnection_POST(api, "{" + fields + "}").sendHttpURLConnectionPOST().equals("error"));
	}

	/**
	 * Stores the login mode and the saved mats before the page opens and reads them; each mat is
	 * one "name,account,password" string. Mode 1 is connection mode and 2 is remote mode, as
	 * selectModeSwitchesBetweenConnectionAndRemoteMode shows.
	 */
	private static SharedPreferences remoteData(int loginmode, String... mats) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("remote_data", 0);
		prefs.edit().putInt("loginmode", loginmode).putStringSet("matdata", new HashSet<String>(Arrays.asList(mats)))
				.commit();
		return prefs;
	}

	/**
	 * Replacing page makes every later helper act on the new activity.
	 */
	private Activity open(Class<? extends Activity> c, Intent intent) {
		page = Robolectric.buildActivity(c, intent).setup().get();
		return page;
	}

	private Activity_Welcome_page open() {
		return (Activity_Welcome_page) open(Activity_Welcome_page.class, null);
	}

	private void type(int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private void click(int id) {
		page.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The latest toast is compared each round, because toasts that depend on a server reply appear
	 * only after the reply is handled.
	 */
	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private void waitForToast(int text) throws Exception {
		waitForToast(page.getString(text));
	}

	/**
	 * The intent is only peeked while polling, so an earlier, different start does not consume it.
	 * The matching intent is then taken and returned, so the caller can build the started page
	 * from it. from pins the page current at the call.
	 */
	private Intent waitForStart(final Class<?> c) throws Exception {
		final Activity from = page;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(from).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(c.getName());
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * The null check keeps polling while the view is absent, since the page swaps layouts; for
	 * example register_register exists only on the registration view.
	 */
	private void waitForText(final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(id) != null && text(id).equals(text);
			}
		});
	}

	private void login(String account, String password) {
		type(R.id.account_number, account);
		type(R.id.password, password);
		click(R.id.button_login);
	}

	@Test
	public void loginOpensMainActivity() throws Exception {
		open();
		login("amy", "pw1");
		waitForStart(MainActivity.class);
		assertTrue(page.isFinishing());
	}

	@Test
	public void wrongPasswordShowsDataWrongAndLoginStaysUsable() throws Exception {
		open();
		login("amy", "pw2");
		waitForToast(R.string.data_wrong);
		assertTrue(page.findViewById(R.id.button_login).isEnabled());
		assertNull(shadowOf(page).peekNextStartedActivity());
		login("amy", "pw1");
		waitForStart(MainActivity.class);
	}

	@Test
	public void withoutNetworkLoginGoesStraightToMainActivity() throws Exception {
		// With neither Wi-Fi nor mobile network info, the page treats itself as offline. Login
		// then starts MainActivity at once without asking the server, which is why no wait is
		// needed.
		ShadowConnectivityManager networks = shadowOf((ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		open();
		login("amy", "pw1");
		assertEquals(MainActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	private void register(String account, String password, String check, String email, int toast)
			throws Exception {
		// The registration view is opened only on the first call; later calls refill the same
		// form.
		if (page.findViewById(R.id.register_register) == null)
			click(R.id.register_newaccount);
		type(R.id.register_account, account);
		type(R.id.register_password, password);
		type(R.id.register_password_check, check);
		type(R.id.register_email, email);
		click(R.id.register_register);
		waitForToast(toast);
	}

	@Test
	public void registerNewAccountAndRefusals() throws Exception {
		open();
		// Each attempt expects its own toast: success, then an existing account, mismatched
		// confirmation, and a blank account.
		register("bob", "pw2", "pw2", "bob@example.com", R.string.register_success);
		assertEquals(View.VISIBLE, page.findViewById(R.id.button_login).getVisibility());
		register("bob", "pw3", "pw3", "bob@example.com", R.string.account_exists);
		register("carl", "pw3", "pw4", "carl@example.com", R.string.confirmationpassword_different);
		register("", "pw3", "pw3", "carl@example.com", R.string.account_passwordcheck_email_and_password_blank);
		// Back from the registration view returns to the login form, and logging in as the new
		// account proves it was stored.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login("bob", "pw2");
		waitForStart(MainActivity.class);
	}

	@Test
	public void selectModeSwitchesBetweenConnectionAndRemoteMode() {
		SharedPreferences prefs = remoteData(1);
		open();
		click(R.id.select_mode);
		assertEquals(page.getString(R.string.remote_mode), text(R.id.login_text));
		assertEquals(View.VISIBLE, page.findViewById(R.id.watch_mode).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.connect_mode).getVisibility());
		for (int row : new int[] { R.id.mat1, R.id.mat2, R.id.mat3, R.id.mat4 }) {
			assertEquals(View.GONE, page.findViewById(row).getVisibility()); // no mat saved
		}
		// Each select_mode click toggles the mode and saves it at once: 1 becomes 2 here, then
		// back to 1.
		assertEquals(2, prefs.getInt("loginmode", 0));
		click(R.id.select_mode);
		assertEquals(page.getString(R.string.connection_mode), text(R.id.login_text));
		assertEquals(View.VISIBLE, page.findViewById(R.id.connect_mode).getVisibility());
		assertEquals(1, prefs.getInt("loginmode", 0));
	}

	private void addMat(String name, String account, String password) {
		click(R.id.add_mat_button);
		type(R.id.mat_name_add, name);
		type(R.id.account_add, account);
		type(R.id.newpassword_add, password);
		click(R.id.add_mat_confirm);
	}

	@Test
	public void addMatChecksFieldsAndCredentials() throws Exception {
		SharedPreferences prefs = remoteData(2);
		open();
		// The empty password is refused on the spot, so no wait is needed; a wrong password needs
		// the server's answer, and only the right one saves the mat.
		addMat("Crib", "amy", "");
		assertEquals(page.getString(R.string.field_is_null), ShadowToast.getTextOfLatestToast());
		type(R.id.newpassword_add, "pw2");
		click(R.id.add_mat_confirm);
		waitForToast(R.string.data_wrong);
		type(R.id.newpassword_add, "pw1");
		click(R.id.add_mat_confirm);
		waitForText(R.id.mat1_text, "Crib");
		assertEquals("amy", text(R.id.account1));
		// The saved mat holds exactly one entry, in the same comma-joined form remoteData writes.
		assertEquals(Collections.singleton("Crib,amy,pw1"), prefs.getStringSet("matdata", null));
	}

	@Test
	public void atMostFourMats() {
		// Four saved mats fill every row, and the fifth is refused with a toast before any server
		// request.
		remoteData(2, "A,a,1", "B,b,2", "C,c,3", "D,d,4");
		open();
		addMat("Crib", "amy", "pw1");
		assertEquals(page.getString(R.string.up_to_four_new_mattresses), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editAndDeleteMat() throws Exception {
		SharedPreferences prefs = remoteData(2, "Crib,amy,pw1");
		open();
		assertEquals(View.GONE, page.findViewById(R.id.mat2).getVisibility());
		click(R.id.mat1_edit);
		assertEquals("Crib", text(R.id.mat_name_edit));
		type(R.id.mat_name_edit, "Cot");
		click(R.id.edit_mat_confirm);
		waitForText(R.id.mat1_text, "Cot");
		assertEquals(Collections.singleton("Cot,amy,pw1"), prefs.getStringSet("matdata", null));
		click(R.id.mat1_edit);
		click(R.id.mat_delete);
		// Deletion needs the confirmation dialog's positive button; idling the looper lets the
		// list and preferences update.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(prefs.getStringSet("matdata", null).isEmpty());
		assertEquals(View.GONE, page.findViewById(R.id.mat1).getVisibility());
	}

	@Test
	public void forgotPasswordSendsTheEmailAndLeadsBack() throws Exception {
		open();
		click(R.id.button_forgotpassword);
		assertTrue(page.isFinishing());
		// The forgot button finishes the welcome page; the forgot page is then built from the
		// intent it started.
		open(Activity_Welcome_forgotpassword.class, waitForStart(Activity_Welcome_forgotpassword.class));
		type(R.id.text_forgotpassword, "nobody@example.com");
		click(R.id.confirm);
		// An unknown address gets email_error and the page stays; a registered one gets the
		// success text with the address appended, then leads back to the welcome page.
		waitForToast(R.string.email_error);
		assertFalse(page.isFinishing());
		type(R.id.text_forgotpassword, "amy@example.com");
		click(R.id.confirm);
		waitForToast(page.getString(R.string.send_success) + " amy@example.com");
		waitForStart(Activity_Welcome_page.class);
		assertTrue(page.isFinishing());
	}

	@Test
	public void backLeavesSubPagesAndAsksBeforeExit() throws Exception {
		open();
		click(R.id.register_newaccount);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(page.findViewById(R.id.register_register));
		assertEquals(View.VISIBLE, page.findViewById(R.id.button_login).getVisibility());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back on the login form asks for confirmation instead of leaving; the negative
		// button dismisses the dialog and the page stays.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.comfirm_exit), shadowOf(exit).getTitle().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(exit.isShowing());
		// Back on the forgot page starts the welcome page again.
		open(Activity_Welcome_forgotpassword.class, null);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForStart(Activity_Welcome_page.class);
	}

	@Test
	public void refusedAutoLoginLeavesAWorkingPage() throws Exception {
		// Saved credentials make the page log in by itself on opening; the wrong password is
		// refused with data_wrong and a dialog, whose cancel must leave the buttons working.
		remoteData(1).edit().putString("account", "amy").putString("password", "pw2").commit();
		open();
		waitForToast(R.string.data_wrong);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_button).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(page.findViewById(R.id.button_forgotpassword).hasOnClickListeners());
		login("amy", "pw1");
		waitForStart(MainActivity.class);
		// After the successful login, a fresh welcome page reaches MainActivity without any
		// typing.
		open();
		waitForStart(MainActivity.class);
	}

	@Test
	public void autoLoginWithoutServerSaysSoAndLeavesAWorkingPage() throws Exception {
		// Stopping the server before opening makes the automatic login get no answer at all.
		server.stop();
		remoteData(1).edit().putString("account", "amy").putString("password", "pw1").commit();
		open();
		waitForToast(R.string.server_doesnot_respond);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(page.findViewById(R.id.button_login).isEnabled());
		assertTrue(page.findViewById(R.id.button_login).hasOnClickListeners());
	}

	/**
	 * Robolectric records which resource a drawable was loaded from, so the status picture can be
	 * compared with R.drawable ids.
	 */
	private int shownPicture() {
		ImageView status = (ImageView) page.findViewById(R.id.ImageView_matStatus);
		return shadowOf(status.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void remoteMatLoginWatchesTheServersMatStatus() throws Exception {
		// The mat's status is on the server before the watch page starts polling: apnea with a
		// breath rate of 18.
		post("mat_status_upload.php", "\"b_account\":\"amy\",\"b_password\":\"pw1\",\"mat_status\":\"apnea\",\"val\":\"18\"");
		remoteData(2, "Crib,amy,pw1");
		open();
		click(R.id.button_mat1);
		// Logging in through a saved mat opens MainActivity in watch mode, and its sleep_state
		// button leads to the watch page.
		open(MainActivity.class, waitForStart(MainActivity.class));
		assertTrue(DataRestore.watchmode);
		click(R.id.sleep_state);
		// The controller is kept so the page can later be paused, stopped and destroyed.
		ActivityController<watchmode> watch = Robolectric.buildActivity(watchmode.class,
				waitForStart(watchmode.class)).setup();
		page = watch.get();
		click(R.id.sleep_state);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shownPicture() == R.drawable.apnea && text(R.id.textView_BreathRate).equals("18");
			}
		});
		assertEquals(View.VISIBLE, page.findViewById(R.id.textView_breathratebpm).getVisibility());
		post("mat_status_upload.php", "\"b_account\":\"amy\",\"b_password\":\"pw1\",\"mat_status\":\"nobaby\",\"val\":\"0\"");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shownPicture() == R.drawable.no_baby;
			}
		});
		assertEquals(View.INVISIBLE, page.findViewById(R.id.textView_BreathRate).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.textView_breathratebpm).getVisibility());
		// With the server gone, the page's requests fail and it shows the link-loss picture.
		server.stop(); // no answer: link loss
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shownPicture() == R.drawable.link_loss;
			}
		});
		// destroyed (as by a rotation), the page stops polling
		watch.pause().stop().destroy();
		// Polls until no thread whose class is nested in watchmode remains, proving that
		// destroying the page ends its polling thread.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet())
					if (thread.getClass().getEnclosingClass() == watchmode.class)
						return false;
				return true;
			}
		});
	}
}
