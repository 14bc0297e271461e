package com.syrorel.usleepcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.health08.R;
import com.melnovia.hartrate.HeartRate_algorithm;
import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.matCommand.SleepMatDataInterface;
import com.solnolix.sleepmat.matConnection.MatConnectionBreMode;
import com.solnolix.sleepmat.matConnection.MatConnectionMode;
import com.solnolix.sleepmat.matConnection.SleepMatConnectionInterface;
import com.solnolix.sleepmat.matDataObject.BreBluetoothInfo;
import com.solnolix.sleepmat.matDataObject.BreSetupConfiguration;
import com.solnolix.sleepmat.matDataObject.BreWifiInfo;
import com.solnolix.sleepmat.matDataObject.MatBabyStatus;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLog;
import com.solnolix.sleepmat.matDataObject.SoundLog;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The app's hub: the main menu in viewFlipper_Main, pages swapped in as watchmode does.
 */
public class MainActivity extends Activity implements
		SleepMatConnectionInterface, SleepMatDataInterface {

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
		sleepMat = SleepMat.getSleepMat(this);
		setContentView(R.layout.sleepmat_top);
		mFrameLayout = (FrameLayout) findViewById(R.id.viewFlipper_Main);
		view_main_page = mFrameLayout.inflate(this, R.layout.tab_main, null);
		toptitle = (TextView) this.findViewById(R.id.toptitle);
		showMainPage();
		initMatConnection();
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

	// --- mat connection and home page ---
	public static volatile boolean breConnected = false;
	public static volatile boolean bluetoothConnected = false;
	public static volatile boolean connect_retry_Running = false;
	public static List<BreWifiInfo> wifiDevice = new ArrayList<BreWifiInfo>();
	/** From connect() until the link is up or has failed; the retry waits meanwhile. */
	static volatile boolean connecting = false;

	/** watchmode's pictures, four frames per status code (see sleepStatus). */
	static final int[][] matStatusPictures = {
			{ R.drawable.link_loss, R.drawable.link_loss, R.drawable.link_loss, R.drawable.link_loss },
			{ R.drawable.no_baby, R.drawable.no_baby, R.drawable.no_baby, R.drawable.no_baby },
			{ R.drawable.baby_sleep_monitoring_no1, R.drawable.baby_sleep_monitoring_no2,
					R.drawable.baby_sleep_monitoring_no3, R.drawable.baby_sleep_monitoring_no4 },
			{ R.drawable.indeterminate_state_no1, R.drawable.indeterminate_state_no1,
					R.drawable.indeterminate_state_no1, R.drawable.indeterminate_state_no1 },
			{ R.drawable.apnea, R.drawable.apnea, R.drawable.apnea, R.drawable.apnea },
			{ R.drawable.babywakeup, R.drawable.babywakeup, R.drawable.babywakeup, R.drawable.babywakeup },
			{ R.drawable.error_warning, R.drawable.error_warning, R.drawable.error_warning,
					R.drawable.error_warning },
			{ R.drawable.babymoving1, R.drawable.babymoving2, R.drawable.babymoving1, R.drawable.babymoving2 } };

	private View view_home_page;
	private ImageView ImageView_matStatus, low_battery_imageView, snoring;
	private TextView textView_BreathRate, textView_breathratebpm, textView_temperature, textView_HR;
	private TextView textView_Nod, textView_Pat, textView_ShookHead, textView_Cough;
	private MotionLearning mMotionLearning;
	private HeartRate_algorithm mHeartRate_algorithm;
	private MediaRecorderDemo mMediaRecorderDemo;
	private boolean recording = false;
	private double[] heartRateBlock = new double[10];
	private int heartRateBlockIndex = 0;
	private int timerCount = 0;
	private final Handler matHandler = new Handler();

	/**
	 * Loads the saved BRE UID and password and the Bluetooth mat's address, listens to the mat,
	 * builds the home page and joins the setting screens to the menu.
	 */
	private void initMatConnection() {
		if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[] { "android.permission.RECORD_AUDIO",
					"android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN",
					"android.permission.BLUETOOTH_CONNECT" }, 0);
		}
		sleepMat.setConnectionListener(this);
		sleepMat.setDataListener(this);
		DataRestore.bre_UID = DataRestore.sp.getString("bre_UID", "null");
		DataRestore.bre_password = DataRestore.sp.getString("bre_password", "null");
		DataRestore.connect_address = DataRestore.sp.getString("connect_address", "");
		if (!DataRestore.bre_UID.equals("null")) {
			SleepMat.breUID = DataRestore.bre_UID;
			SleepMat.breConnectPassword = DataRestore.bre_password;
			SleepMat.breConfigPassword = DataRestore.bre_password;
		}
		if (!DataRestore.connect_address.equals("")) {
			SleepMat.connectingMacAddress = DataRestore.connect_address;
		}
		connect_retry_Running = SleepMat.breUID != null || SleepMat.connectingMacAddress != null;

		view_home_page = mFrameLayout.inflate(this, R.layout.tab_home, null);
		ImageView_matStatus = (ImageView) view_home_page.findViewById(R.id.ImageView_matStatus);
		low_battery_imageView = (ImageView) view_home_page.findViewById(R.id.low_battery_imageView);
		snoring = (ImageView) view_home_page.findViewById(R.id.snoring);
		textView_BreathRate = (TextView) view_home_page.findViewById(R.id.textView_BreathRate);
		textView_breathratebpm = (TextView) view_home_page.findViewById(R.id.textView_breathratebpm);
		textView_temperature = (TextView) view_home_page.findViewById(R.id.textView_temperature);
		textView_HR = (TextView) view_home_page.findViewById(R.id.textView_HR);
		textView_Nod = (TextView) view_home_page.findViewById(R.id.textView_Nod);
		textView_Pat = (TextView) view_home_page.findViewById(R.id.textView_Pat);
		textView_ShookHead = (TextView) view_home_page.findViewById(R.id.textView_ShookHead);
		textView_Cough = (TextView) view_home_page.findViewById(R.id.textView_Cough);
		textView_Peak_Value = (TextView) view_home_page.findViewById(R.id.textView_Peak_Value);
		view_motion_learning_peak = view_home_page.findViewById(R.id.view_motion_learning_peak);
		((CompoundButton) view_home_page.findViewById(R.id.textView_Calibrate))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						motion_learning_enable = isChecked;
					}
				});
		mMotionLearning = new MotionLearning();
		mHeartRate_algorithm = new HeartRate_algorithm();
		HeartRate_algorithm.Reset_Peak_Number_array_index = false;
		mMediaRecorderDemo = new MediaRecorderDemo();

		findViewById(R.id.sleep_state).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(view_home_page, R.string.sleep_state);
			}
		});
		startOnClick(R.id.connectStatus, BRE_Setting_Activity.class);
		startOnClick(R.id.button_wifi_setting, BRE_WiFi_Setting_Second_Activity.class);
		startOnClick(R.id.linearlayoutConnect, Mat_Bluetooth_Setting_Activity.class);
		matHandler.post(matTimer);
	}

	private void startOnClick(int id, final Class<? extends Activity> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
			}
		});
	}

	/**
	 * Every second: the next frame of the status picture, the WLAN inquiry the Wi-Fi setting asks
	 * for, a reconnect every 5 s while retrying, recording while the home page shows and, every
	 * 4 s, the snoring mark.
	 */
	private final Runnable matTimer = new Runnable() {
		public void run() {
			timerCount++;
			if (DataRestore.BRE_WIFI_Setting_Second_Activity_start) {
				DataRestore.BRE_WIFI_Setting_Second_Activity_start = false;
				wifiDevice.clear();
				sleepMat.requestSetupWlanInquiry();
			}
			if (connect_retry_Running && !connecting && !breConnected && !bluetoothConnected
					&& timerCount % 5 == 0) {
				connect();
			}
			if ((view_home_page.getParent() != null) != recording) {
				recording = !recording;
				if (recording) {
					mMediaRecorderDemo.startRecord();
				} else {
					mMediaRecorderDemo.stopRecord();
				}
			}
			if (timerCount % 4 == 0) {
				snoring.setVisibility(DataRestore.Snoring_enable ? View.VISIBLE : View.INVISIBLE);
				DataRestore.Snoring_enable = false;
			}
			ImageView_matStatus.setImageResource(matStatusPictures[DataRestore.SleepStatus_now][timerCount % 4]);
			matHandler.postDelayed(this, 1000);
		}
	};

	/** Connects to the BRE when a BRE UID is set, otherwise to the Bluetooth mat. */
	public static void connect() {
		connecting = true;
		sleepMat.stopSleepMat();
		sleepMat.startSleepMat(SleepMat.breUID != null ? MatConnectionMode.MAT_BRE
				: MatConnectionMode.MAT_CLASSIC);
	}

	public static void disconnectBRE() {
		sleepMat.stopSleepMat();
	}

	/**
	 * watchmode's status codes: 0 link loss, 1 no baby, 2 sleeping, 3 indeterminate, 4 apnea, 5
	 * wake-up, 6 error, 7 moving.
	 */
	static int sleepStatus(MatBabyStatus status) {
		switch (status) {
		case BABY_STATUS_NOBABY:
		case BABY_STATUS_ABSENCE:
			return 1;
		case BABY_STATUS_SLEEPING:
		case BABY_STATUS_APNEA_CLEARED:
		case BABY_STATUS_BR_RAPID:
		case BABY_STATUS_BR_SLOW:
			return 2;
		case BABY_STATUS_INDETERMINATE:
			return 3;
		case BABY_STATUS_APNEA:
			return 4;
		case BABY_STATUS_WAKEUP:
			return 5;
		case BABY_STATUS_ERROR:
			return 6;
		case BABY_STATUS_MOVING:
			return 7;
		default:
			return 0;
		}
	}

	/** A BRE link counts as connecting until the BRE answers the authorisation. */
	public void matConnected() {
		if (sleepMat.getMatConnectionMode() == MatConnectionMode.MAT_BRE) {
			sleepMat.requestConnectAuthorize();
		} else {
			connecting = false;
			bluetoothConnected = true;
			sleepMat.requestBreathscope(true);
		}
	}

	public void onAuthorizeResponseReceived(int result) {
		connecting = false;
		breConnected = result == 0;
		DataRestore.bre_connect_status = breConnected ? 1 : -1;
		if (breConnected) {
			sleepMat.requestBreathscope(true);
		}
	}

	public void matDisconnected() {
		breConnected = false;
		bluetoothConnected = false;
		DataRestore.SleepStatus_now = 0;
		if (!connecting) {
			DataRestore.bre_connect_status = -1;
		}
	}

	public void matConnectionFailed(String errorMessage) {
		connecting = false;
		DataRestore.bre_connect_status = -1;
	}

	public void noDeviceFound() {
		matConnectionFailed("no device found");
	}

	public void onWLANInquiryResultReceived(BreWifiInfo breWifiInfo) {
		wifiDevice.add(breWifiInfo);
	}

	/** The status picture follows at the next second; BR_reset counts the sleeping reports in a row. */
	public void onBabyStatusReceived(MatStatus matStatus) {
		DataRestore.SleepStatus_now = sleepStatus(matStatus.babyStatus);
		BR_reset = DataRestore.SleepStatus_now == 2 ? BR_reset + 1 : 0;
		int breath = Math.max(matStatus.babyBreathRate, 0);
		textView_BreathRate.setText(Integer.toString(breath));
		textView_BreathRate.setVisibility(breath == 0 ? View.INVISIBLE : View.VISIBLE);
		textView_breathratebpm.setVisibility(breath == 0 ? View.INVISIBLE : View.VISIBLE);
		low_battery_imageView.setVisibility(matStatus.matBatteryLow ? View.VISIBLE : View.GONE);
	}

	public void onTemperatureReceived(float temperature) {
		textView_temperature.setText(String.format("%.1f°", temperature));
	}

	/** Samples go to MotionLearning one by one and to the heart rate in blocks of ten. */
	public void onBreathScopeReceived(int data) {
		mMotionLearning.InputPoint(data);
		textView_Nod.setText(Integer.toString(MotionLearning.Nod_counter));
		textView_Pat.setText(Integer.toString(MotionLearning.Pat_counter));
		textView_ShookHead.setText(Integer.toString(MotionLearning.ShookHead_counter));
		textView_Cough.setText(Integer.toString(MotionLearning.Cough_counter));
		heartRateBlock[heartRateBlockIndex++] = data;
		if (heartRateBlockIndex == heartRateBlock.length) {
			heartRateBlockIndex = 0;
			mHeartRate_algorithm.Put_Point_to_Main_Loop(heartRateBlock);
			textView_HR.setText(Integer.toString(HeartRate_algorithm.HR));
		}
	}

	public void dataReceived(String data) {}
	public void writeData(String data) {}
	public void matConnectedBreMode(MatConnectionBreMode matConnectionBreMode) {}
	public void onA2DPStatusReceived(boolean a2dpIsOn) {}
	public void onTemperatureLogReceived(TemperatureLog temperatureLog) {}
	public void onSoundLogReceived(SoundLog soundLog) {}
	public void onSleepLogReceived(SleepLog sleepLog) {}
	public void onSoundLevelReceived(int level) {}
	public void onMatTypeVersionReceived(int firstPart, int secondPart) {}
	public void onMatMcuVersionReceived(String version) {}
	public void onMatAckReceived(int AckCommand) {}
	public void onBluetoothVersionReceived(int BtVersion) {}
	public void onMatConfigurationReceived(MatConfiguration matConfiguration) {}
	public void onBRESetupResponseReceived(int result) {}
	public void onSetupExitResponseReceived(int result) {}
	public void onWLANInquiryFinishReceived(int infoCount) {}
	public void onWLANConnectResponseReceived(int result) {}
	public void onBRECurrentSetupReceived(BreSetupConfiguration breSetupConfiguration) {}
	public void onConfigurationResponseReceived(int result, int reason) {}
	public void onConfigurationCurrentResultReceived(String firstValue, String secondValue, int firstState, int secondState) {}
	public void onChangePasswordResponseReceived(int result, int reason) {}
	public void onFirmwareUpgradeResponseReceived(int result, int reason) {}
	public void onMatStatusIndicationReceived(int firstStatus, int secondStatus) {}
	public void onBreFirmwareVersionReceived(String firstVersion, String secondVersion, int type) {}
	public void onBluetoothDeviceConnectConfirmReceived(int result, int reason) {}
	public void onBluetoothDisconnectIndicationReceived(int result, int reason) {}
	public void onBluetoothInquiryResultReceived(BreBluetoothInfo breBluetoothInfo) {}
	public void onBluetoothInquiryFinishReceived(int result, int count) {}
	public void onMatPowerOffStatusReceived() {}
	public void txd1State(int state) {}
	public void rxd1State(int state) {}
	public void boardSpeakerAlert(int state) {}
	public void onMatRequestTimeReceived() {}
	public void onSleepMatTimeReceived(int year, int month, int day, int hour, int minute, int second) {}
	public void onSleepLogDataRecieved(int date, int offset, String data) {}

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
