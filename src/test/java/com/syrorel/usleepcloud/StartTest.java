/*
 * Launches whatever activity the manifest marks as launcher and checks three starts. The welcome
 * page shows its login controls and leaves a screenshot. Login mode hands over to MainActivity.
 * With the licence flag off, a key dialog opens that refuses a wrong key and leaves the flag off.
 * Each test builds its own activity through launch(), which finds the launcher class from the
 * package's launch intent rather than naming it.
 */
package com.syrorel.usleepcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalrivo.health08.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher activity of the manifest opens; the README's start command runs this and saves target/screens/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * The class name comes from the package manager's launch intent, so the test follows the
	 * manifest's launcher; the same intent is handed to the built activity as its start intent.
	 */
	private Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void startShowsTheWelcomePage() throws Exception {
		Activity activity = launch();
		assertTrue(activity instanceof Activity_Welcome_page);
		for (int id : new int[] { R.id.account_number, R.id.password, R.id.button_login,
				R.id.select_mode, R.id.register_newaccount }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertTrue(activity.findViewById(R.id.button_login).isEnabled());
		// shot idles the main looper before drawing, so layout work still queued shows in the
		// screenshot.
		TestSupport.shot(activity.getWindow().getDecorView(), "start");
	}

	@Test
	public void loginModeOpensTheMainMenu() throws Exception {
		Activity_Welcome_page welcome = (Activity_Welcome_page) launch();
		welcome.loginmode();
		// getNextStartedActivity takes the queued intent off the list; that same intent then
		// builds MainActivity, so it starts with what the welcome page sent.
		Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.sleep_state).getVisibility());
	}

	@Test
	public void withoutLicenceTheKeyDialogRefusesAWrongKey() throws Exception {
		// commit writes the flag synchronously, so it is stored before launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).edit()
				.putBoolean("license_active", false).commit();
		Activity activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.editText_key));
		// The key is refused on the confirm button's click handler, and the dialog stays open.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.editText_key)).setText("QUJDREVGR0g=");
		dialog.findViewById(R.id.dialog_alarm_confirm_button).performClick();
		assertEquals(activity.getString(R.string.wrong_key), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// The default of true would make this check fail if the key had been removed, so it proves
		// a stored false remains.
		assertTrue(!activity.getSharedPreferences("SP", 0).getBoolean("license_active", true));
	}
}
