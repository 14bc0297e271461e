package com.syrorel.usleepcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrivo.health08.R;
import com.solnolix.sleepmat.SleepMat;

import java.util.Calendar;

/**
 * The app's hub: the main menu in viewFlipper_Main, pages swapped in as watchmode does.
 */
public class MainActivity extends Activity {

	public static volatile SleepMat sleepMat;
	public static SharedPreferences remotedata;
	public static volatile boolean motion_learning_enable = false;
	public static volatile int BR_reset = 0;
	public static int calendar_week_of_year = Calendar.getInstance().get(
			Calendar.WEEK_OF_YEAR);
	public static TextView textView_Peak_Value;
	public static View view_motion_learning_peak;

	private TextView toptitle;
	String viewclass;
	private FrameLayout mFrameLayout;
	private View view_main_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		remotedata = getSharedPreferences("remote_data", 0);
		DataRestore.sp = getSharedPreferences("SP", MODE_PRIVATE);
		setContentView(R.layout.sleepmat_top);
		mFrameLayout = (FrameLayout) findViewById(R.id.viewFlipper_Main);
		view_main_page = mFrameLayout.inflate(this, R.layout.tab_main, null);
		toptitle = (TextView) this.findViewById(R.id.toptitle);
		showMainPage();
		DataRestore.watchmode = remotedata.getInt("loginmode", 1) == 2;
		findViewById(R.id.sleep_state).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DataRestore.watchmode)
					startActivity(new Intent(MainActivity.this, watchmode.class));
			}
		});
		pushNotificationCheck.run();
	}

	private void showMainPage() {
		mFrameLayout.removeAllViews();
		mFrameLayout.addView(view_main_page);
		toptitle.setText("");
		viewclass = "mainclass";
	}

	/** Shows a page of the hub under the given title; Back returns to the menu. */
	void showPage(View page, int title) {
		mFrameLayout.removeAllViews();
		mFrameLayout.addView(page);
		toptitle.setText(getString(title));
		viewclass = "secondclass";
	}

	// --- push messages ---
	private final Handler pushHandler = new Handler();

	/** Shows the content of an arrived push notification once, checking every second. */
	private final Runnable pushNotificationCheck = new Runnable() {
		public void run() {
			if (DataRestore.notificationOn) {
				DataRestore.notificationOn = false;
				new AlertDialog.Builder(MainActivity.this)
						.setMessage(DataRestore.notificationContent)
						.setPositiveButton(android.R.string.ok, null).show();
			}
			if (!isDestroyed()) {
				pushHandler.postDelayed(this, 1000);
			}
		}
	};

	/** An event of the mat or the app; 0x03E9 is a snoring event. */
	public static void sendData(int code) {
		if (code == 0x03E9) {
			DataRestore.Snoring_enable = true;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewclass.equals("secondclass")) {
				showMainPage();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.comfirm_exit))
						.setPositiveButton(getString(R.string.exit),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										System.exit(0);
									}
								})
						.setNegativeButton(getString(R.string.cancel), null)
						.show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
