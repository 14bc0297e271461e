/*
 * Runs the app's entry screen: it logs a user in through the server's login.php, keeps up to four
 * saved mat entries (name, account, password) as a string set in the "remote_data" preferences,
 * registers accounts through register.php, and asks for a key before enabling login when the
 * license flag is off. Clicks post messages to Handler fields, and the sending handlers run the
 * HTTP POST on a new thread. The reply's userMessage is parsed as an int and posted to a matching
 * error-code handler on the main thread. The fields Status, Message and linkmode carry the reply
 * and the request kind between those two steps. Sub-pages replace the content view, so returning
 * to the welcome layout goes through init(), which finds every view again and reattaches every
 * listener.
 */
package com.syrorel.usleepcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalrivo.health08.R;
import com.solnolix.sleepmat.SleepMat;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Handler subclasses are kept as instance fields below; the annotation silences lint's warning
 * about that pattern.
 */
@SuppressLint("HandlerLeak")
public class Activity_Welcome_page extends Activity {

	private ImageButton select_bed, edit_back, register_register, register_newaccount, add_mat_button;
	EditText account_number, password_number, account_edit, newpassword_edit,
			account_add, newpassword_add, register_phone, register_email,
			register_account, register_password, register_password_check,
			editText_key, mat_name_edit, mat_name_add;
	private ImageButton button_login, button_forgotpassword;
	SharedPreferences.Editor editor;
	public static Toast toast;
	LinearLayout mat1, mat2, mat3, mat4, connect_mode, watch_mode;

	TextView mat1_text, mat2_text, mat3_text, mat4_text, login_text, account1,
			account2, account3, account4;

	ImageButton select_mode;
	ImageView welcom_background;
	Button button_mat1, button_mat2, button_mat3, button_mat4;
	/**
	 * Array copy of the mat entries; index i is shown as slot i+1, and edits and deletes change it
	 * in place before it is written back into matdata.
	 */
	String[] data;

	private ImageButton mat1_edit, mat2_edit, mat3_edit, mat4_edit, mat_delete,
			title_back;

	/**
	 * Per-slot values filled by init() from the stored entries and read by the slot login buttons
	 * and the edit page.
	 */
	String matname1, matname2, matname3, matname4, mat_password1, mat_account1,
			mat_password2, mat_account2, mat_password3, mat_account3,
			mat_password4, mat_account4;

	/**
	 * Holds "account", "password", "token", "matdata" and "loginmode", where 1 shows the
	 * connection-mode panel and 2 the remote-mode panel.
	 */
	static SharedPreferences remotedata;
	private static final String remote_data = "remote_data";
	/**
	 * Each entry is "name,account,password"; being a set, two identical entries collapse into one.
	 */
	Set<String> matdata = new HashSet<String>();
	public static final String EXTRA_MESSAGE = "com.syrorel.usleepcloud.Activity_Welcome_forgotpassword";

	private Activity mainactivity;
	/**
	 * Passed to DesUtils1 when the typed or scanned license key is checked.
	 */
	final String key = "HaNuIjFu";// 金鑰
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	public static volatile SleepMat sleepMat;
	boolean consent_check;
	private ImageButton consent_disagree, consent_agree;
	boolean license_active;

	private int year, day, month, hour, minute, second;

	/**
	 * Written by the worker threads and read on the main thread by the error-code handlers once
	 * the result message arrives.
	 */
	String Status = "", Message = "";
	String deviceId = "";
	/**
	 * Set to 1 while an edit, add or register page is shown, so the back key returns to the
	 * welcome layout instead of asking to exit.
	 */
	int loginview = 0;
	public Boolean firstlogin = true;
	/**
	 * Request kind set from the message code: 1 main form, 10/20/30/40 saved slot 1–4, 3 add-mat
	 * form, 100/200/300/400 edit slot 1–4.
	 */
	int linkmode;
	String offline_Status, offline_Message;
	boolean loginend = false;
	private Context context;

	/**
	 * Modal progress dialog shown during the automatic login; only its own cancel button closes
	 * it.
	 */
	private Dialog dialog_device_connecting = null;

	/**
	 * Prefills saved credentials, builds the connecting dialog, then either logs in automatically
	 * or just shows the welcome page through init().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page);
		Intent intent = this.getIntent();
		if (!intent.equals("")) {
			firstlogin = intent.getBooleanExtra("firstlogin", true);
		}
		// The "SP" preferences hold only the license flag here; with no stored value the license
		// counts as active.
		SharedPreferences sp = getSharedPreferences("SP", 0);
		editor = sp.edit();

		remotedata = getSharedPreferences(remote_data, MODE_PRIVATE);
		license_active = sp.getBoolean("license_active", true);

		account_number = findViewById(R.id.account_number);
		account_number.setMaxLines(1);
		password_number = findViewById(R.id.password);
		password_number.setMaxLines(1);
		select_mode = findViewById(R.id.select_mode);
		button_login = findViewById(R.id.button_login);

		// Saved credentials are copied into the form so the login request for code 1 reads them
		// from the fields.
		if (!remotedata.getString("account", "").equals("")) {
			account_number.setText(remotedata.getString("account", ""));
			password_number.setText(remotedata.getString("password", ""));
		}

		dialog_device_connecting = new Dialog(this, R.style.FullHeightDialog);
		dialog_device_connecting
				.setContentView(R.layout.dialog_connecting_progress);
		dialog_device_connecting.setCanceledOnTouchOutside(false);
		// Returning true consumes every key, including back, so the dialog cannot be dismissed by
		// keys.
		dialog_device_connecting.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});

		Button mCancel = dialog_device_connecting
				.findViewById(R.id.dialog_cancel_button);
		// Message 1 makes device_connecting_Handler cancel the dialog; any code other than 0 hides
		// it.
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				device_connecting_Handler.sendMessage(msg);

			}
		});

		if (firstlogin) {// 第一次進入點APP時
			// Default 0 here, so an install with no stored mode does not log in automatically.
			if (remotedata.getInt("loginmode", 0) == 1) {
				if (!remotedata.getString("account", "").equals("")) {// 已經登入過
					init();
					try {
						dialog_device_connecting.show();
					} catch (Exception e) {

					}
					// Login stays disabled until loginerrorcode reports a failure and enables it
					// again.
					button_login.setEnabled(false);
					DataRestore.useraccount = remotedata
							.getString("account", "");
					DataRestore.userpassword = remotedata.getString("password",
							"");
					remotedata.edit().putInt("loginmode", 1).commit();
					// With neither mobile data nor Wi‑Fi, the app skips the server and opens
					// MainActivity with the saved credentials.
					if (!NetworkUtils
							.isMobileConnected(getApplicationContext())
							&& !NetworkUtils
									.isWifiConnected(getApplicationContext())) {
						loginmode();
					} else {
						login_send_database.sendEmptyMessage(1);
					}

				} else {// 第一次進入點APP時且無帳號密碼
					init();
				}
			} else {
				init();
			}

		} else {
			init();
		}
	}

	/**
	 * Rebuilds the welcome layout from scratch: after setContentView the old view references point
	 * at discarded views, so each one is found again and its listener set again.
	 */
	public void init() {
		setContentView(R.layout.welcome_page);
		account_number = findViewById(R.id.account_number);
		account_number.setMaxLines(1);
		password_number = findViewById(R.id.password);
		password_number.setMaxLines(1);
		select_mode = findViewById(R.id.select_mode);
		button_login = findViewById(R.id.button_login);
		button_forgotpassword = findViewById(R.id.button_forgotpassword);
		loginview = 0;
		mainactivity = this;

		// Created here so the license confirm button's closure can call decode on it.
		DesUtils1 mDesUtils1 = new DesUtils1();

		// 影像模式模式選則
		connect_mode = findViewById(R.id.connect_mode);
		watch_mode = findViewById(R.id.watch_mode);
		welcom_background = findViewById(R.id.welcom_background);
		mat1 = findViewById(R.id.mat1);
		mat2 = findViewById(R.id.mat2);
		mat3 = findViewById(R.id.mat3);
		mat4 = findViewById(R.id.mat4);

		mat1_text = findViewById(R.id.mat1_text);
		mat2_text = findViewById(R.id.mat2_text);
		mat3_text = findViewById(R.id.mat3_text);
		mat4_text = findViewById(R.id.mat4_text);

		account1 = findViewById(R.id.account1);
		account2 = findViewById(R.id.account2);
		account3 = findViewById(R.id.account3);
		account4 = findViewById(R.id.account4);

		login_text = findViewById(R.id.login_text);

		mat1_edit = findViewById(R.id.mat1_edit);

		mat2_edit = findViewById(R.id.mat2_edit);

		mat3_edit = findViewById(R.id.mat3_edit);

		mat4_edit = findViewById(R.id.mat4_edit);

		button_mat1 = findViewById(R.id.button_mat1);

		button_mat2 = findViewById(R.id.button_mat2);

		button_mat3 = findViewById(R.id.button_mat3);

		button_mat4 = findViewById(R.id.button_mat4);

		// The stored set is kept in matdata, which later edits change and write back.
		matdata = remotedata.getStringSet("matdata", matdata);
		data = matdata.toArray(new String[matdata.size()]);

		// Slots follow the set's iteration order, which a set does not fix; entries past the
		// fourth are read but match no case and stay hidden.
		for (int i = 0; i < data.length; i++) {
			// Split on commas, so a field containing a comma shifts the later fields; an entry
			// with fewer than three parts leaves the slot's missing values as they were.
			String[] ss = data[i].split(",");
			for (int j = 0; j < ss.length; j++) {
				switch (i) {
				case 0:
					mat1.setVisibility(View.VISIBLE);
					switch (j) {
					case 0:
						mat1_text.setText(ss[0]);
						matname1 = ss[0];
						break;
					case 1:
						account1.setText(ss[1]);
						mat_account1 = ss[1];
						break;
					case 2:
						mat_password1 = ss[2];
						break;
					}
					break;

				case 1:
					mat2.setVisibility(View.VISIBLE);
					switch (j) {
					case 0:
						mat2_text.setText(ss[0]);
						matname2 = ss[0];
						break;
					case 1:
						account2.setText(ss[1]);
						mat_account2 = ss[1];
						break;
					case 2:
						mat_password2 = ss[2];
						break;
					}
					break;

				case 2:
					mat3.setVisibility(View.VISIBLE);
					switch (j) {
					case 0:
						mat3_text.setText(ss[0]);
						matname3 = ss[0];
						break;
					case 1:
						account3.setText(ss[1]);
						mat_account3 = ss[1];
						break;
					case 2:
						mat_password3 = ss[2];
						break;
					}
					break;

				case 3:
					mat4.setVisibility(View.VISIBLE);
					switch (j) {
					case 0:
						mat4_text.setText(ss[0]);
						matname4 = ss[0];
						break;
					case 1:
						account4.setText(ss[1]);
						mat_account4 = ss[1];
						break;
					case 2:
						mat_password4 = ss[2];
						break;
					}
					break;
				}
			}
		}

		// Each slot button sends its code (10, 20, 30, 40) so the worker logs in with that slot's
		// saved account and password.
		button_mat1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				login_send_database.sendEmptyMessage(10);
			}
		});

		button_mat2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				login_send_database.sendEmptyMessage(20);
			}
		});

		button_mat3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				login_send_database.sendEmptyMessage(30);
			}
		});

		button_mat4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				login_send_database.sendEmptyMessage(40);
			}
		});

		account_number = findViewById(R.id.account_number);
		account_number.setMaxLines(1);
		password_number = findViewById(R.id.password);
		password_number.setMaxLines(1);
		select_mode = findViewById(R.id.select_mode);

		if (!remotedata.getString("account", "").equals("")) {
			account_number.setText(remotedata.getString("account", ""));
			password_number.setText(remotedata.getString("password", ""));
		}

		try {
			DesUtils1.encode(key, "anFFu-00030");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 未啟用授權時要求輸入金鑰
		if (!license_active) {
			// Non-cancelable dialog: the only ways out are a key that passes the check or the
			// cancel button, which ends the process.
			final Dialog dialog_alarm = new Dialog(this, R.style.FullHeightDialog);
			dialog_alarm.setContentView(R.layout.dialog_key_info);
			dialog_alarm.setCanceledOnTouchOutside(false);
			dialog_alarm.setCancelable(false);
			editText_key = (EditText) dialog_alarm
					.findViewById(R.id.editText_key);
			Button dialog_alarm_confirm_button = (Button) dialog_alarm
					.findViewById(R.id.dialog_alarm_confirm_button);
			dialog_alarm_confirm_button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String out = "";
					String editText = editText_key.getText().toString();
					try {
						// lastIndexOf takes a literal, not a pattern. If the marker is present,
						// the last 4 characters go to DataRestore.fortyhotelmode and 7 are cut (3
						// marker plus 4 suffix); for "ABCDEFGH\+\wxyz" the stored suffix is "wxyz"
						// and "ABCDEFGH" is decoded.
						if (editText.lastIndexOf("\\+\\") != -1) {
							DataRestore.fortyhotelmode = editText.substring(
									editText.length() - 4, editText.length());
							editText = editText.substring(0,
									editText.length() - 7);
						}
						// A decode exception leaves out empty, so the check below rejects the key.
						out = mDesUtils1.decode(key, editText);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A key is accepted when its decoded text contains the marker; the flag is
					// saved so the dialog is not shown on later starts.
					if (out.contains("anFFu")) {
						editor.putBoolean("license_active", true).commit();
						license_active = true;
						Toast.makeText(Activity_Welcome_page.this,
								getString(R.string.active_completed),
								Toast.LENGTH_LONG).show();
						button_login.setEnabled(true);
						dialog_alarm.cancel();
					} else {
						Toast.makeText(Activity_Welcome_page.this,
								getString(R.string.wrong_key),
								Toast.LENGTH_LONG).show();
					}
				}
			});

			Button dialog_alarm_cancel_button = (Button) dialog_alarm
					.findViewById(R.id.dialog_alarm_cancel_button);
			dialog_alarm_cancel_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.exit(0);
				}
			});

			Button button_scan_qr_code = (Button) dialog_alarm
					.findViewById(R.id.button_scan_qr_code);
			// Starts the barcode scanner; its result comes back through onActivityResult, which
			// writes it into editText_key.
			button_scan_qr_code.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentIntegrator scanIntegrator = new IntentIntegrator(
							mainactivity);
					scanIntegrator.initiateScan();
				}
			});

			dialog_alarm.show();

		} else {
			button_login.setEnabled(true);
		}

		// Default 1 here, so an unset mode shows connection mode and is then saved as 1 by the
		// else branch.
		if (remotedata.getInt("loginmode", 1) == 2) {
			login_text.setText(getString(R.string.remote_mode));
			connect_mode.setVisibility(View.GONE);
			watch_mode.setVisibility(View.VISIBLE);
			welcom_background.setImageResource(R.drawable.welcome_page2);
		} else {
			DataRestore.loginmode = 1;
			remotedata.edit().putInt("loginmode", 1).commit();
			login_text.setText(getString(R.string.connection_mode));
			connect_mode.setVisibility(View.VISIBLE);
			watch_mode.setVisibility(View.GONE);
			welcom_background.setImageResource(R.drawable.welcome_page);
		}

		// DataRestore gets the saved credentials, or empty strings when none are stored.
		DataRestore.useraccount = remotedata.getString("account", "");
		DataRestore.userpassword = remotedata.getString("password", "");

		mat1_edit = findViewById(R.id.mat1_edit);
		mat1_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_mat_page(1);
			}
		});

		mat2_edit = findViewById(R.id.mat2_edit);
		mat2_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_mat_page(2);
			}
		});

		mat3_edit = findViewById(R.id.mat3_edit);
		mat3_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_mat_page(3);
			}
		});

		mat4_edit = findViewById(R.id.mat4_edit);
		mat4_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_mat_page(4);
			}
		});

		add_mat_button = findViewById(R.id.add_mat_button);
		add_mat_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_mat_page();
			}
		});

		register_newaccount = findViewById(R.id.register_newaccount);
		register_newaccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register_newaccount();
			}
		});

		// Flips between mode 1 and mode 2, updating the label, the visible panel and the
		// background, and saves the new mode.
		select_mode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (remotedata.getInt("loginmode", 1) != 1) {
					login_text.setText(getString(R.string.connection_mode));
					connect_mode.setVisibility(View.VISIBLE);
					watch_mode.setVisibility(View.GONE);
					welcom_background.setImageResource(R.drawable.welcome_page);
					remotedata.edit().putInt("loginmode", 1).commit();
				} else {
					login_text.setText(getString(R.string.remote_mode));
					connect_mode.setVisibility(View.GONE);
					watch_mode.setVisibility(View.VISIBLE);
					welcom_background
							.setImageResource(R.drawable.welcome_page2);
					remotedata.edit().putInt("loginmode", 2).commit();
				}
			}
		});

		// Sends login code 1 when a network is up, otherwise goes straight to MainActivity.
		// Because finish() only schedules the close, the typed credentials are still saved and
		// copied into DataRestore afterwards.
		button_login.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int loginmode = 1;
				if (!NetworkUtils.isMobileConnected(getApplicationContext())
						&& !NetworkUtils
								.isWifiConnected(getApplicationContext())) {
					loginmode();
				} else {
					login_send_database.sendEmptyMessage(1);
				}
				remotedata
						.edit()
						.putString("account",
								account_number.getText().toString())
						.putString("password",
								password_number.getText().toString())
						.putInt("loginmode", loginmode).commit();
				DataRestore.useraccount = account_number.getText().toString();
				DataRestore.userpassword = password_number.getText().toString();
			}
		});

		// The extra carries its own key as the value; this screen closes once the other activity
		// starts.
		button_forgotpassword.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent().setClass(
						Activity_Welcome_page.this,
						Activity_Welcome_forgotpassword.class);
				intent.putExtra(EXTRA_MESSAGE, EXTRA_MESSAGE);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * parseActivityResult returns null for results that are not from the barcode scanner, and
	 * those are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// retrieve scan result
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);

		if (scanningResult != null) {
			// we have a result
			String scanContent = scanningResult.getContents();
			editText_key.setText(scanContent);
		}
	}

	/**
	 * Hands over to MainActivity and closes the welcome screen, so back from there does not return
	 * here.
	 */
	public void loginmode() {

		Intent intent = new Intent().setClass(this, MainActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * Runs on the main looper: it stores the message code in linkmode, then starts a worker thread
	 * that posts the login. The worker and loginerrorcode both read linkmode from the field, not
	 * from the message.
	 */
	private Handler login_send_database = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			linkmode = msg.what;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String nowtime = getTime();
						JSONObject json = new JSONObject();
						// The branch picks the credentials for the request. Codes 100–400 all use
						// the edit form, and 3 uses the add form. Any other code leaves
						// DataRestore unchanged.
						if (linkmode == 10) {
							DataRestore.useraccount = mat_account1;
							DataRestore.userpassword = mat_password1;
						} else if (linkmode == 20) {
							DataRestore.useraccount = mat_account2;
							DataRestore.userpassword = mat_password2;
						} else if (linkmode == 30) {
							DataRestore.useraccount = mat_account3;
							DataRestore.userpassword = mat_password3;
						} else if (linkmode == 40) {
							DataRestore.useraccount = mat_account4;
							DataRestore.userpassword = mat_password4;
						} else if (linkmode > 99) {
							DataRestore.useraccount = account_edit.getText()
									.toString();
							DataRestore.userpassword = newpassword_edit
									.getText().toString();
						} else if (linkmode == 3) {
							DataRestore.useraccount = account_add.getText()
									.toString();
							DataRestore.userpassword = newpassword_add.getText()
									.toString();
						} else if (linkmode == 1) {
							DataRestore.useraccount = account_number.getText()
									.toString();
							DataRestore.userpassword = password_number.getText()
									.toString();
						}

						json.put("b_account", DataRestore.useraccount);
						json.put("b_password", DataRestore.userpassword);
						json.put("b_onlinetime", nowtime);
						// Only the main form (code 1) sends "1"; slot, add and edit requests all
						// send "2".
						if (linkmode > 1) {
							json.put("b_onlinetype", "2");
						} else {
							json.put("b_onlinetype", linkmode + "");
						}
						// The literal "token" is sent when no token has been stored.
						json.put("b_token",
								remotedata.getString("token", "token"));
						json.put("b_device", "0");

						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(
								DataRestore.server_address + "login.php");

						StringEntity stringEntity = new StringEntity(json
								.toString(), "UTF-8");

						stringEntity.setContentType("application/json");

						httpPost.setEntity(stringEntity);
						HttpResponse httpResponse = httpClient
								.execute(httpPost);
						String responseString = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						JSONObject responseJSON = new JSONObject(
								responseString);
						// A missing "status" or "userMessage" key throws and goes to the catch
						// below.
						Status = responseJSON.getString("status");
						Message = responseJSON.getString("userMessage");
						Log.i("loginAPI", "login_Status:" + Status);
						Log.i("loginAPI", "login_userMessage:" + Message);
						// 傳值至handler取得error code
						Message msg = new Message();
						// Here Message is the String field holding userMessage, not the
						// android.os.Message class; a non-numeric value throws and is reported as
						// code -1.
						msg.what = Integer.parseInt(Message);
						loginerrorcode.sendMessage(msg);

					} catch (Exception e) {
						Log.i("loginAPI", "登入error:" + e);
						// the UI thread enables the login and says the server doesn't respond
						Status = "";
						// Clearing Status makes loginerrorcode take its failure branch even if an
						// earlier reply was a success; -1 reaches its default toast.
						loginerrorcode.sendEmptyMessage(-1);

					}// try
				}
			}).start();
		}
	};

	/**
	 * On success the request kind decides the outcome: add a mat (3), rewrite a slot (100–400), or
	 * open MainActivity (1 and 10–40). On failure the login button is enabled again, the
	 * connecting dialog closed, and the code mapped to a toast.
	 */
	private Handler loginerrorcode = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (Status.equals("success")) {
				if (linkmode != 3) {
					if (linkmode > 99) {
						// The set is emptied and rebuilt from data so the edited slot's old entry
						// does not remain beside the new one.
						Iterator<String> iter = matdata.iterator();
						while (iter.hasNext()) {
							iter.next();
							iter.remove();
						}

						// Code 200, for example, writes slot 2, which is data[1], from the edit
						// form.
						switch (linkmode) {
						case 100:
							data[0] = mat_name_edit.getText().toString() + ","
									+ account_edit.getText().toString() + ","
									+ newpassword_edit.getText().toString();
							break;
						case 200:
							data[1] = mat_name_edit.getText().toString() + ","
									+ account_edit.getText().toString() + ","
									+ newpassword_edit.getText().toString();
							break;
						case 300:
							data[2] = mat_name_edit.getText().toString() + ","
									+ account_edit.getText().toString() + ","
									+ newpassword_edit.getText().toString();
							break;
						case 400:
							data[3] = mat_name_edit.getText().toString() + ","
									+ account_edit.getText().toString() + ","
									+ newpassword_edit.getText().toString();
							break;
						}

						for (int i = 0; i < data.length; i++) {
							matdata.add(data[i]);
						}

						// Removing and committing the key first, then putting the set, makes the
						// stored value the rebuilt set.
						remotedata.edit().remove("matdata").commit();
						remotedata.edit().putStringSet("matdata", matdata)
								.commit();
						setContentView(R.layout.welcome_page);
						init();
					} else {
						loginmode();
						Log.i("loginAPI", "登入成功");
					}
				} else {
					// A new entry is added to the current set; if it equals an existing entry the
					// set stays the same size.
					matdata.add(mat_name_add.getText().toString() + ","
							+ account_add.getText().toString() + ","
							+ newpassword_add.getText().toString());
					remotedata.edit().remove("matdata").commit();
					remotedata.edit().putStringSet("matdata", matdata).commit();
					setContentView(R.layout.welcome_page);
					init();
				}
			} else {
				button_login.setEnabled(true);
				if (dialog_device_connecting.isShowing()) {
					dialog_device_connecting.cancel();
				}
				// Code 0 is only logged, with no toast; -1 and unknown codes fall to the default
				// toast.
				switch (msg.what) {
				case 0:
					Log.i("loginAPI", "有欄位為空值");
					break;

				case 1:
					Toast.makeText(Activity_Welcome_page.this,
							R.string.update_failed, Toast.LENGTH_LONG).show();
					Log.i("loginAPI", "登入失敗，資料庫更新失敗");
					break;

				case 2:
					Toast.makeText(Activity_Welcome_page.this,
							R.string.data_wrong, Toast.LENGTH_LONG).show();
					Log.i("loginAPI", "登入失敗，帳號密碼錯誤");
					break;

				default:
					Toast.makeText(Activity_Welcome_page.this,
							R.string.server_doesnot_respond, Toast.LENGTH_LONG).show();
					Log.i("loginAPI", "伺服器無回應，請確認網路狀態");
				}

			}
		}
	};

	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" in local time, e.g. 7 March 2024 9:05:03 gives "2024-03-07
	 * 09:05:03".
	 */
	public String getTime() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March comes back as 2 and becomes 3.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);

		return year + "-" + addZero(month) + "-" + addZero(day) + " "
				+ addZero(hour) + ":" + addZero(minute) + ":" + addZero(second);

	}

	/**
	 * Pads one-digit values: 5 gives "05", 12 gives "12".
	 */
	public String addZero(int number) {
		return number < 10 ? "0" + number : "" + number;
	}

	/**
	 * Shows the edit page for slot mat (1–4) prefilled with its saved values; confirming sends
	 * mat*100 so the server validates the new credentials before they are stored.
	 */
	private void edit_mat_page(final int mat) {
		setContentView(R.layout.welcome_watchmode_editmat_page);
		loginview = 1;
		mat_name_edit = findViewById(R.id.mat_name_edit);
		account_edit = findViewById(R.id.account_edit);
		newpassword_edit = findViewById(R.id.newpassword_edit);
		if (mat == 1) {
			mat_name_edit.setText(matname1);
			account_edit.setText(mat_account1);
			newpassword_edit.setText(mat_password1);
		}
		if (mat == 2) {
			mat_name_edit.setText(matname2);
			account_edit.setText(mat_account2);
			newpassword_edit.setText(mat_password2);
		}
		if (mat == 3) {
			mat_name_edit.setText(matname3);
			account_edit.setText(mat_account3);
			newpassword_edit.setText(mat_password3);
		}
		if (mat == 4) {
			mat_name_edit.setText(matname4);
			account_edit.setText(mat_account4);
			newpassword_edit.setText(mat_password4);
		}

		Button edit_mat_confirm = findViewById(R.id.edit_mat_confirm);
		edit_mat_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// All three fields must be non-empty before any request is sent.
				if (!mat_name_edit.getText().toString().equals("")
						&& !account_edit.getText().toString().equals("")
						&& !newpassword_edit.getText().toString().equals("")) {
					// Allows an edit while the set holds up to four entries; the add page uses a
					// limit of fewer than four.
					if ((matdata.size()) < 5) {
						if (!NetworkUtils
								.isMobileConnected(getApplicationContext())
								&& !NetworkUtils
										.isWifiConnected(getApplicationContext())) {
							Toast.makeText(Activity_Welcome_page.this,
									getString(R.string.tips_wifi_connect_failed),
									Toast.LENGTH_LONG).show();
						} else {
							login_send_database.sendEmptyMessage(mat * 100);
						}
					} else {
						Toast.makeText(Activity_Welcome_page.this,
								getString(R.string.up_to_four_new_mattresses),
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(Activity_Welcome_page.this,
							getString(R.string.field_is_null),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Deleting needs a confirmation and no server call; it rewrites the stored set without the
		// chosen slot.
		mat_delete = findViewById(R.id.mat_delete);
		mat_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(Activity_Welcome_page.this)
						.setTitle(getString(R.string.delete_mat))

						.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() { // 設定確定按鈕
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										Iterator<String> iter = matdata
												.iterator();
										while (iter.hasNext()) {
											iter.next();
											iter.remove();
										}
										switch (mat) {
										case 1:
											data[0] = "";
											break;
										case 2:
											data[1] = "";
											break;
										case 3:
											data[2] = "";
											break;
										case 4:
											data[3] = "";
											break;
										}
										// The chosen index is skipped, so the blank string written
										// above is never added to the set.
										for (int i = 0; i < data.length; i++) {
											if (i != mat - 1) {
												matdata.add(data[i]);
											}
										}

										remotedata.edit().remove("matdata")
												.commit();
										remotedata.edit()
												.putStringSet(
														"matdata",
														matdata)
												.commit();

										setContentView(R.layout.welcome_page);
										init();
									}
								})
						.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() { // 設定取消按鈕
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			}
		});

		// Returns to the welcome layout without saving changes.
		edit_back = findViewById(R.id.edit_back);
		edit_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentView(R.layout.welcome_page);
				init();
			}
		});
	}

	/**
	 * Shows the add page; confirming sends code 3, and loginerrorcode appends the entry only after
	 * the server accepts the credentials.
	 */
	public void add_mat_page() {
		setContentView(R.layout.welcome_watchmode_addmat_page);
		loginview = 1;
		mat_name_add = findViewById(R.id.mat_name_add);
		account_add = findViewById(R.id.account_add);
		newpassword_add = findViewById(R.id.newpassword_add);

		title_back = findViewById(R.id.title_back);
		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentView(R.layout.welcome_page);
				init();
			}
		});

		Button add_mat_confirm = findViewById(R.id.add_mat_confirm);
		add_mat_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!mat_name_add.getText().toString().equals("")
						&& !account_add.getText().toString().equals("")
						&& !newpassword_add.getText().toString().equals("")) {

					// A fifth mat is refused; the check happens before any network test or
					// request.
					if ((matdata.size()) < 4) {

						if (!NetworkUtils
								.isMobileConnected(getApplicationContext())
								&& !NetworkUtils
										.isWifiConnected(getApplicationContext())) {
							Toast.makeText(Activity_Welcome_page.this,
									getString(R.string.tips_wifi_connect_failed),
									Toast.LENGTH_LONG).show();
						} else {
							login_send_database.sendEmptyMessage(3);
						}

					} else {

						Toast.makeText(Activity_Welcome_page.this,
								getString(R.string.up_to_four_new_mattresses),
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(Activity_Welcome_page.this,
							getString(R.string.field_is_null),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Shows the registration form; its button posts through register_send_database, and the back
	 * key returns through loginview.
	 */
	public void register_newaccount() {
		setContentView(R.layout.register_page);
		loginview = 1;
		register_phone = findViewById(R.id.register_phone);
		register_email = findViewById(R.id.register_email);
		register_account = findViewById(R.id.register_account);
		register_password = findViewById(R.id.register_password);
		register_password_check = findViewById(R.id.register_password_check);
		register_register = findViewById(R.id.register_register);
		register_register.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				register_send_database.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Worker posts the registration form as JSON to register.php; the reply's status goes to
	 * Status and its numeric userMessage to register_errorcode.
	 */
	private Handler register_send_database = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String nowtime = getTime();
						JSONObject json = new JSONObject();
						json.put("b_account", register_account.getText()
								.toString());
						json.put("b_password", register_password.getText()
								.toString());
						json.put("b_onlinetime", nowtime);
						json.put("b_confirem_password",
								register_password_check.getText().toString());
						json.put("b_TEL", register_phone.getText().toString());
						json.put("b_email", register_email.getText().toString());

						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(
								DataRestore.server_address + "register.php");

						StringEntity stringEntity = new StringEntity(json
								.toString(), "UTF-8");

						stringEntity.setContentType("application/json");

						httpPost.setEntity(stringEntity);
						HttpResponse httpResponse = httpClient
								.execute(httpPost);
						String responseString = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						JSONObject responseJSON = new JSONObject(
								responseString);
						Status = responseJSON.getString("status");
						Message = responseJSON.getString("userMessage");
						Log.i("loginAPI", "Status:" + Status);
						Log.i("loginAPI", "Message:" + Message);
						// 傳值至handler取得error code
						Message msg = new Message();
						msg.what = Integer.parseInt(Message);
						register_errorcode.sendMessage(msg);

					} catch (Exception e) {

						// Any failure, including a non-numeric userMessage, reports code -1, which
						// register_errorcode shows with its default toast.
						Message msg = new Message();
						msg.what = -1;
						register_errorcode.sendMessage(msg);

					}// try
				}
			}).start();
		}
	};

	/**
	 * Success shows a toast and rebuilds the welcome page; other codes pick a toast, with 0–6 each
	 * mapped to its own message.
	 */
	private Handler register_errorcode = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (Status.equals("success")) {
				setContentView(R.layout.welcome_page);
				Toast.makeText(getApplicationContext(),
						R.string.register_success, Toast.LENGTH_LONG).show();
				init();
			} else {
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(),
							R.string.account_passwordcheck_email_and_password_blank,
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(),
							R.string.emailoverfive, Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(),
							R.string.account_exists, Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(),
							R.string.upload_error, Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(getApplicationContext(),
							R.string.confirmationpassword_different,
							Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(getApplicationContext(),
							R.string.email_error, Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(getApplicationContext(),
							R.string.aSpecial_characters, Toast.LENGTH_LONG).show();
					break;
				default:
					// 其他錯誤碼
					Toast.makeText(getApplicationContext(),
							R.string.email_error, Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
	};

	/**
	 * Worker posts the add-form credentials to offline.php. The result reaches offline_errorcode
	 * only when the reply parses; any exception is swallowed and sends no message.
	 */
	private Handler offline = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						json.put("b_account", account_add.getText().toString());
						json.put("b_password",
								newpassword_add.getText().toString());

						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(
								DataRestore.server_address + "offline.php");

						StringEntity stringEntity = new StringEntity(json
								.toString(), "UTF-8");

						stringEntity.setContentType("application/json");

						httpPost.setEntity(stringEntity);
						HttpResponse httpResponse = httpClient
								.execute(httpPost);
						String responseString = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						JSONObject responseJSON = new JSONObject(
								responseString);
						offline_Status = responseJSON.getString("status");
						offline_Message = responseJSON.getString("userMessage");
						// 傳值至handler取得error code
						Message msg = new Message();
						msg.what = Integer.parseInt(offline_Message);
						offline_errorcode.sendMessage(msg);

					} catch (Exception e) {

					}// try
				}
			}).start();
		}
	};

	/**
	 * Logs only: with status "success" just code 1 is logged, otherwise codes 0–3 each log a
	 * message and other codes are ignored.
	 */
	private Handler offline_errorcode = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (offline_Status.equals("success")) {
				switch (msg.what) {
				case 1:
					Log.i("loginAPI", "offline_成功");
					break;
				}
			} else {
				switch (msg.what) {
				case 0:
					Log.i("loginAPI", "offline_有欄位為空值");
					break;

				case 1:
					Log.i("loginAPI", "offline_帳密錯誤");
					break;

				case 2:
					Log.i("loginAPI", "offline_無此帳號");
					break;

				case 3:
					Log.i("loginAPI", "offline_Update失敗");
					break;

				}
			}
		}
	};

	/**
	 * Code 0 shows the connecting dialog; any other code cancels it if it is showing.
	 */
	private Handler device_connecting_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dialog_device_connecting.show();
			} else {
				if (dialog_device_connecting.isShowing()) {
					dialog_device_connecting.cancel();
				}
			}
		}
	};

	/**
	 * Back on a sub-page rebuilds the welcome page; on the welcome page it asks before ending the
	 * process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loginview == 1) {
				setContentView(R.layout.welcome_page);
				init();
			} else {
				new AlertDialog.Builder(Activity_Welcome_page.this)
						.setTitle(getString(R.string.comfirm_exit))

						.setPositiveButton(getString(R.string.exit),
								new DialogInterface.OnClickListener() { // 設定確定按鈕
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										System.exit(0);
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() { // 設定取消按鈕
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			// Returning true stops the platform's default back action, which would finish the
			// activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
