/*
 * Polls a server for a sleep mat's state and shows it as animated pictures on a home page that is
 * swapped into a shared frame. onCreate inflates three pages, shows the main page and starts two
 * background loops that share the volatile flag Thread_Timer_Running. The first loop posts the
 * stored account as JSON every four seconds and parses the reply into breath_value and the status
 * code downloadmatstatus. The second loop turns that code into four picture frames and, each
 * second, asks the UI-thread handler to show the next frame and the breath rate. Back returns from
 * the home page to the main page or asks to exit, and onDestroy clears the flag so both loops
 * stop.
 */
package com.syrorel.usleepcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivo.health08.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class watchmode extends Activity {
	private TextView toptitle;
	/**
	 * Holds either "mainclass" or "secondclass"; onKeyDown reads it to decide whether Back goes to
	 * the main page or asks to exit.
	 */
	String viewclass;
	private FrameLayout mFrameLayout;
	private View view_main_page, view_home_page, view_log_page;
	private FrameLayout viewFlipper_sleeplog;
	private RelativeLayout RelativeLayout_camera;

	private ImageButton sleep_state, sleep_record;
	/**
	 * Written on the UI thread and read by both loops every half second, hence volatile; false
	 * ends each loop after its current sleep.
	 */
	private volatile boolean Thread_Timer_Running;
	/**
	 * Breath rate as the characters cut from the server message; "0" means none and makes the
	 * handler hide both rate views.
	 */
	volatile String breath_value = "0";
	private TextView textView_BreathRate;
	private TextView textView_bpm;

	private ImageView ImageView_matStatus;
	private ImageView low_battery_imageView;
	private ImageView ImageView_matStatus_BreatrhScope;

	/**
	 * Has nine entries, but matStatusPictures writes only indices 0 to 3 and the handler reads
	 * only those; every frame shows link loss until the first refresh.
	 */
	private int[] ImageList_matStatus = { R.drawable.link_loss,
			R.drawable.link_loss, R.drawable.link_loss, R.drawable.link_loss,
			R.drawable.link_loss, R.drawable.link_loss, R.drawable.link_loss,
			R.drawable.link_loss, R.drawable.link_loss };
	String matstatus_download_Status;
	String matstatus_downloadMessage;
	/**
	 * Status code from 0 to 7, set by the polling thread and read by picturechange every four
	 * seconds; 0 is link loss.
	 */
	volatile int downloadmatstatus = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleepmat_top);
		mFrameLayout = findViewById(R.id.viewFlipper_Main);
		view_main_page = mFrameLayout.inflate(this, R.layout.tab_watchmode,
				null);
		view_home_page = mFrameLayout.inflate(this, R.layout.tab_home, null);
		view_log_page = mFrameLayout.inflate(this, R.layout.tab_sleeplog, null);
		textView_bpm = view_home_page
				.findViewById(R.id.textView_breathratebpm);
		textView_BreathRate = view_home_page
				.findViewById(R.id.textView_BreathRate);
		// initUI adds view_main_page to mFrameLayout, so it must run after both are assigned
		// above.
		initUI();
		ImageView_matStatus = view_home_page
				.findViewById(R.id.ImageView_matStatus);
		ImageView_matStatus.setVisibility(View.VISIBLE);
		low_battery_imageView = view_home_page
				.findViewById(R.id.low_battery_imageView);
		low_battery_imageView.setVisibility(View.GONE);

		// The flag is set before either loop starts, because each loop tests it before its first
		// sleep and would otherwise exit at once.
		new Thread(new Runnable() {
			public void run() {
				Thread_Timer_Running = true;
				new Thread_Timer().start();
				new picturechange().start();
			}
		}).start();
		sleep_state = watchmode.this
				.findViewById(R.id.sleep_state);
		sleep_state.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				mFrameLayout.removeAllViews();
				mFrameLayout.addView(view_home_page);
				toptitle.setVisibility(View.VISIBLE);
				viewclass = "secondclass";
				toptitle.setText(getString(R.string.sleep_state));
			}
		});
		// Returning false swaps the pressed image without consuming the touch, so the click
		// listener above still runs.
		sleep_state.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sleep_state.setImageResource(R.drawable.sleep_state_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					sleep_state.setImageResource(R.drawable.sleep_state);
				}
				return false;
			}
		});
		sleep_record = this.findViewById(R.id.sleep_record);
		sleep_record.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		sleep_record.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sleep_record
							.setImageResource(R.drawable.sleep_record_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					sleep_record.setImageResource(R.drawable.sleep_record);
				}
				return false;
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Both loops see the cleared flag within one 500 ms sleep and end.
		Thread_Timer_Running = false;
		super.onDestroy();
	}

	private void initUI() {
		toptitle = this.findViewById(R.id.toptitle);
		mFrameLayout.addView(view_main_page);
		toptitle.setText("");
		viewclass = "mainclass";
	}

	/**
	 * On the home page, Back swaps the main page back in and consumes the key; on the main page it
	 * shows the exit dialog. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewclass.equals("secondclass")) {
				mFrameLayout.removeAllViews();
				mFrameLayout.addView(view_main_page);
				viewclass = "mainclass";
				toptitle.setText("");
			} else {
				confirmExit(this);
			}
			return true;

		} else {
			// 如果两者都不拦截该事件，则交由系统处理
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/** Asks before the app exits; MainActivity's Back asks the same. */
	static void confirmExit(Activity activity) {
		// Exit ends the whole process with System.exit(0), while Cancel only dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.comfirm_exit))
				.setPositiveButton(activity.getString(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								System.exit(0);
							}
						})
				.setNegativeButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Counts elapsed time in 500 ms steps. Each time the count reaches a multiple of 4000, which
	 * is every eighth step, it starts a separate thread for the request so a slow reply does not
	 * hold up the count. An interrupted sleep skips that step's increment but still runs the
	 * check.
	 */
	private class Thread_Timer extends Thread {
		@SuppressLint("NewApi")
		public void run() {
			int Timer_Counter = 0;
			while (Thread_Timer_Running) {
				try {
					Thread.sleep(500);
					Timer_Counter += 500;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (Timer_Counter % 4000 == 0) {
					new Thread(new Runnable() {
								public void run() {

									try {
										// The reply must be JSON with "status" and "userMessage"
										// strings; anything else throws into the catch below,
										// which resets to link loss.
										JSONObject json = new JSONObject();
										json.put("b_account",
												DataRestore.useraccount);
										json.put("b_password",
												DataRestore.userpassword);
										HttpClient httpClient = new DefaultHttpClient();
										HttpPost httppost = new HttpPost(
												DataRestore.server_address + "mat_status_download.php");
										StringEntity se = new StringEntity(json
												.toString(), "UTF-8");
										se.setContentType("application/json");
										httppost.setEntity(se);
										HttpResponse httpresponse = httpClient
												.execute(httppost);
										String result = EntityUtils
												.toString(
														httpresponse.getEntity(),
														"UTF-8");
										JSONObject responseJSON = new JSONObject(
												result);
										matstatus_download_Status = responseJSON
												.getString("status");
										matstatus_downloadMessage = responseJSON
												.getString("userMessage");
										// Breath rate: one or two digits after each "val" key
										int i;
										// Scans from index 26 up to length minus 32 for each "val"
										// key, reading digits six places after it. With "val" at
										// 30 and a comma at 38, breath_value is the single
										// character at 36; without the comma it is the characters
										// at 36 and 37. A later match overwrites an earlier one.
										for (i = 26; i < matstatus_downloadMessage
												.length() - 31; i++) {
											String key = matstatus_downloadMessage
													.substring(i, i + 3);
											if (key.equals("val")) {
												String separator = matstatus_downloadMessage
														.substring(i + 8,
																i + 9);
												if (separator.equals(",")) {
													breath_value = matstatus_downloadMessage
															.substring(i + 6,
																	i + 7);
													Log.i("debug", "\u547c\u5438\u503c:"
															+ breath_value
															+ "-"
															+ matstatus_downloadMessage
																	.substring(
																			16,
																			22));
												} else {
													breath_value = matstatus_downloadMessage
															.substring(i + 6,
																	i + 8);
													Log.i("debug", "\u547c\u5438\u503c:"
															+ breath_value
															+ "-"
															+ matstatus_downloadMessage
																	.substring(
																			16,
																			22));
												}
											}
										}
										// Map the mat state name to a status code
										if (matstatus_downloadMessage
												.substring(16, 20)
												.equals("noba")
												|| matstatus_downloadMessage
														.substring(16, 20)
														.equals("abse")) {
											// The state name starts at index 16 and is matched by
											// prefix in order: noba or abse gives 1, sleepi or
											// sleepd 2, toggle 3, apnea 4, wakeup or awake 5,
											// error 6, moving 7, and discon or init 0. A name
											// matching none keeps the previous code, and a message
											// too short for a slice throws into the catch.
											downloadmatstatus = 1;
										} else if (matstatus_downloadMessage
												.substring(16, 22)
												.equals("sleepi")
												|| matstatus_downloadMessage
														.substring(16, 22)
														.equals("sleepd")) {
											downloadmatstatus = 2;
										} else if (matstatus_downloadMessage
												.substring(16, 22).equals(
														"toggle")) {
											downloadmatstatus = 3;
										} else if (matstatus_downloadMessage
												.substring(16, 21).equals(
														"apnea")) {
											downloadmatstatus = 4;
										} else if (matstatus_downloadMessage
												.substring(16, 22).equals(
														"wakeup")
												|| matstatus_downloadMessage
														.substring(16, 21)
														.equals("awake")) {
											downloadmatstatus = 5;
										} else if (matstatus_downloadMessage
												.substring(16, 21).equals(
														"error")) {
											downloadmatstatus = 6;
										} else if (matstatus_downloadMessage
												.substring(16, 22).equals(
														"moving")) {
											downloadmatstatus = 7;
										} else if (matstatus_downloadMessage
												.substring(16, 22).equals(
														"discon")
												|| matstatus_downloadMessage
														.substring(16, 20)
														.equals("init")) {
											downloadmatstatus = 0;
										}
									} catch (Exception e) {
										// no answer, or none with a mat status: link loss
										downloadmatstatus = 0;
										// Any failure also hides the breath rate, because the
										// handler treats "0" as no value.
										breath_value = "0";
									}
								}
							}).start();
				}
			}
		}
	}

	/**
	 * Every 1000 ms it sends the next frame index to the handler, cycling 0, 1, 2, 3, 0, so a
	 * four-frame picture plays once every four seconds. Every 4000 ms it rebuilds the frames from
	 * the latest downloadmatstatus. It runs on its own clock, so a new code appears at its next
	 * four-second refresh.
	 */
	private class picturechange extends Thread {
		@SuppressLint("NewApi")
		public void run() {
			int matStatus_index = 0;
			int Timer_Counter = 0;
			while (Thread_Timer_Running) {
				try {
					Thread.sleep(500);
					Timer_Counter += 500;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (Timer_Counter % 1000 == 0) {
					Message matstatus_Message = new Message();
					matstatus_Message.what = matStatus_index;
					Update_matStatus_Handler
							.sendMessage(matstatus_Message);
					matStatus_index++;
					// The index wraps at 4 because only the first four array entries hold frames.
					if (matStatus_index >= 4) {
						matStatus_index = 0;
					}
				}
				if (Timer_Counter % 4000 == 0) {
					matStatusPictures(downloadmatstatus, ImageList_matStatus);
				}
			}

		}
	}

	/** The four frames of a status code's picture; MainActivity's home page shows them too. */
	static void matStatusPictures(int downloadmatstatus, int[] ImageList_matStatus) {
		// Overwrites the four frames in the caller's array in place. Codes 2 and 7 animate, the
		// other codes repeat one image, and a code outside 0 to 7 leaves the array unchanged.
		switch (downloadmatstatus) {
		case 0:
			ImageList_matStatus[0] = R.drawable.link_loss;
			ImageList_matStatus[1] = R.drawable.link_loss;
			ImageList_matStatus[2] = R.drawable.link_loss;
			ImageList_matStatus[3] = R.drawable.link_loss;
			break;
		case 1:
			ImageList_matStatus[0] = R.drawable.no_baby;
			ImageList_matStatus[1] = R.drawable.no_baby;
			ImageList_matStatus[2] = R.drawable.no_baby;
			ImageList_matStatus[3] = R.drawable.no_baby;
			break;
		case 2:
			ImageList_matStatus[0] = R.drawable.baby_sleep_monitoring_no1;
			ImageList_matStatus[1] = R.drawable.baby_sleep_monitoring_no2;
			ImageList_matStatus[2] = R.drawable.baby_sleep_monitoring_no3;
			ImageList_matStatus[3] = R.drawable.baby_sleep_monitoring_no4;
			break;
		case 3:
			ImageList_matStatus[0] = R.drawable.indeterminate_state_no1;
			ImageList_matStatus[1] = R.drawable.indeterminate_state_no1;
			ImageList_matStatus[2] = R.drawable.indeterminate_state_no1;
			ImageList_matStatus[3] = R.drawable.indeterminate_state_no1;
			break;
		case 4:
			ImageList_matStatus[0] = R.drawable.apnea;
			ImageList_matStatus[1] = R.drawable.apnea;
			ImageList_matStatus[2] = R.drawable.apnea;
			ImageList_matStatus[3] = R.drawable.apnea;
			break;
		case 5:
			ImageList_matStatus[0] = R.drawable.babywakeup;
			ImageList_matStatus[1] = R.drawable.babywakeup;
			ImageList_matStatus[2] = R.drawable.babywakeup;
			ImageList_matStatus[3] = R.drawable.babywakeup;
			break;
		case 6:
			ImageList_matStatus[0] = R.drawable.error_warning;
			ImageList_matStatus[1] = R.drawable.error_warning;
			ImageList_matStatus[2] = R.drawable.error_warning;
			ImageList_matStatus[3] = R.drawable.error_warning;
			break;
		case 7:
			ImageList_matStatus[0] = R.drawable.babymoving1;
			ImageList_matStatus[1] = R.drawable.babymoving2;
			ImageList_matStatus[2] = R.drawable.babymoving1;
			ImageList_matStatus[3] = R.drawable.babymoving2;
			break;
		default:
			break;
		}
	}

	/**
	 * The handler is created along with the activity on the UI thread, so handleMessage runs there
	 * and may change views; msg.what is the frame index from 0 to 3.
	 */
	@SuppressLint("HandlerLeak")
	private Handler Update_matStatus_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (breath_value.equals("0")) {
				textView_BreathRate.setVisibility(View.INVISIBLE);
				textView_bpm.setVisibility(View.INVISIBLE);
			} else {
				textView_BreathRate.setVisibility(View.VISIBLE);
				textView_bpm.setVisibility(View.VISIBLE);
				textView_BreathRate.setText(breath_value);
			}
			Log.v("wtf", Integer.toString(msg.what));

			ImageView_matStatus.setImageResource(ImageList_matStatus[msg.what]);
		}
	};

}
