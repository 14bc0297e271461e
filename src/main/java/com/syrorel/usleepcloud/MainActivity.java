package com.syrorel.usleepcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.health08.R;
import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.matCommand.SleepMatDataInterface;
import com.solnolix.sleepmat.matDataObject.BreBluetoothInfo;
import com.solnolix.sleepmat.matDataObject.BreSetupConfiguration;
import com.solnolix.sleepmat.matDataObject.BreWifiInfo;
import com.solnolix.sleepmat.matDataObject.MatBabyStatus;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLog;
import com.solnolix.sleepmat.matDataObject.SleepLogRecord;
import com.solnolix.sleepmat.matDataObject.SleepLogState;
import com.solnolix.sleepmat.matDataObject.SoundLog;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The app's hub: the main menu in viewFlipper_Main, pages swapped in as watchmode does.
 */
public class MainActivity extends Activity implements SleepMatDataInterface {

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
		initSleepRecords();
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

	// --- sleep records ---
	/** The sleep logs the mat sent, by day "yyyyMMdd". */
	private final HashMap<String, SleepLog> sleepLogs = new HashMap<String, SleepLog>();
	/** The live status by day: breath-rate sums (0-23) and samples (24-47) per hour, apneas (48), movements (49). */
	private final HashMap<String, int[]> liveLogs = new HashMap<String, int[]>();
	private MatBabyStatus lastBabyStatus;
	private final SimpleDateFormat logKey = new SimpleDateFormat("yyyyMMdd");
	private final Calendar logDate = Calendar.getInstance();
	private int logPeriod = Calendar.DATE;
	/** The page shown: -1 the sleep log, else a row of LOG_CHART_PAGES. */
	private int logChart = -1;
	/** The days asked of the mat since the period or date was chosen. */
	private final HashSet<String> logAsked = new HashSet<String>();
	private View view_log_page, view_status_log_page, view_chart_page;
	private static final int[] LOG_PERIOD_BUTTONS = { R.id.Button_logdaily, R.id.Button_logweekly, R.id.Button_logmonth };
	private static final int[] LOG_PERIODS = { Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH };
	/** The chart pages: layout, its back button, the button that opens it, title. */
	private static final int[][] LOG_CHART_PAGES = {
			{ R.layout.new_sleeplog_breath, R.id.button_breath_back, R.id.button_breathrecord, R.string.breathrecord },
			{ R.layout.log_apena, R.id.button_apena_log_back, R.id.button_apena_log, R.string.apnea_record },
			{ R.layout.log_leave, R.id.button_leave_log_back, R.id.button_leave_log, R.string.leavebed },
			{ R.layout.log_turnover, R.id.button_turnover_log_back, R.id.button_turnover_log, R.string.turnover_record },
			{ R.layout.movement_log, R.id.button_movement_log_back, R.id.button_movement_log, R.string.sleep_activity_record } };

	private void initSleepRecords() {
		if (sleepMat != null) {
			sleepMat.setDataListener(this);
		}
		view_log_page = mFrameLayout.inflate(this, R.layout.tab_sleeplog, null);
		view_status_log_page = mFrameLayout.inflate(this, R.layout.new_sleeplog_status_log, null);
		view_main_page.findViewById(R.id.sleep_record).setOnClickListener(sleepRecordClick);
		for (int id : new int[] { R.id.Button_logdaily, R.id.Button_logweekly, R.id.Button_logmonth,
				R.id.imageButton_SleepLog_LeftDate, R.id.imageButton_SleepLog_RightDate, R.id.button_breathrecord,
				R.id.button_sleep_status_log }) {
			view_log_page.findViewById(id).setOnClickListener(sleepRecordClick);
		}
		for (int id : new int[] { R.id.button_apena_log, R.id.button_leave_log, R.id.button_turnover_log,
				R.id.button_movement_log, R.id.button_status_log_back }) {
			view_status_log_page.findViewById(id).setOnClickListener(sleepRecordClick);
		}
	}

	private final View.OnClickListener sleepRecordClick = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			logChart = -1;
			for (int i = 0; i < LOG_CHART_PAGES.length; i++) {
				if (id == LOG_CHART_PAGES[i][2]) {
					logChart = i;
				} else if (i > 0 && id == LOG_CHART_PAGES[i][1]) {
					id = R.id.button_sleep_status_log;
				}
			}
			if (id == R.id.button_sleep_status_log) {
				showPage(view_status_log_page, R.string.times_record);
				return;
			}
			for (int i = 0; i < LOG_PERIODS.length; i++) {
				if (id == LOG_PERIOD_BUTTONS[i]) {
					logPeriod = LOG_PERIODS[i];
				}
			}
			if (id == R.id.imageButton_SleepLog_LeftDate || id == R.id.imageButton_SleepLog_RightDate) {
				logDate.add(logPeriod, id == R.id.imageButton_SleepLog_LeftDate ? -1 : 1);
			}
			logAsked.clear();
			if (logChart >= 0) {
				view_chart_page = mFrameLayout.inflate(MainActivity.this, LOG_CHART_PAGES[logChart][0], null);
				view_chart_page.findViewById(LOG_CHART_PAGES[logChart][1]).setOnClickListener(this);
			}
			showPage(logChart < 0 ? view_log_page : view_chart_page,
					logChart < 0 ? R.string.sleep_record : LOG_CHART_PAGES[logChart][3]);
			drawSleepRecords();
		}
	};

	/**
	 * Asks the mat for the shown days' sleep logs, fills the DataRestore values that the shown
	 * page's chart reads (and the sleep log's list rows) from the kept logs and the live status,
	 * and adds a fresh chart.
	 */
	private void drawSleepRecords() {
		// the event charts come by week or month only
		int period = logChart > 0 && logPeriod == Calendar.DATE ? Calendar.WEEK_OF_YEAR : logPeriod;
		boolean month = period == Calendar.MONTH;
		Calendar[] days = logDays(period);
		requestSleepLogs(days);
		DataRestore.String_calendar_date = logKey.format(logDate.getTime());
		DataRestore.month_days = logDate.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar_week_of_year = logDate.get(Calendar.WEEK_OF_YEAR);
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (Calendar day : days) {
			int i = month ? day.get(Calendar.DATE) - 1 : day.get(Calendar.DAY_OF_WEEK) - 1;
			int[] t = sleepLogTotals(day);
			int onbed = Math.max(1, t[0] + t[1] + t[2]);
			(month ? DataRestore.length_SleepDeep_month : DataRestore.length_SleepDeep_week)[i] = t[0];
			(month ? DataRestore.length_SleepLight_month : DataRestore.length_SleepLight_week)[i] = t[1];
			(month ? DataRestore.length_Awake_month : DataRestore.length_Awake_week)[i] = t[2];
			(month ? DataRestore.length_onbed_month : DataRestore.length_onbed_week)[i] = t[0] + t[1] + t[2];
			DataRestore.log_SleepDeep_time = t[0] * 100 / onbed;
			DataRestore.log_SleepLight_time = t[1] * 100 / onbed;
			DataRestore.log_Awake_time = t[2] * 100 / onbed;
			int[] live = liveLogs.get(logKey.format(day.getTime()));
			live = live == null ? new int[50] : live;
			int sum = 0, samples = 0;
			for (int h = 0; h < 24; h++) {
				DataRestore.day_breath_Log[h] = live[24 + h] == 0 ? 0 : live[h] / live[24 + h];
				sum += live[h];
				samples += live[24 + h];
			}
			(month ? DataRestore.month_breath_Log : DataRestore.week_breath_Log)[i] = samples == 0 ? 0 : sum / samples;
			(month ? DataRestore.month_simplify_Log : DataRestore.week_simplify_Log)[i] =
					new int[] { live[48], t[5], t[6], live[49] }[Math.max(0, logChart - 1)];
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("DateName", new SimpleDateFormat("MM/dd EEE").format(day.getTime()));
			row.put("AwakeTime", getString(R.string.mat_status_awake) + " " + hours(t[2]));
			row.put("SleepLightTime", getString(R.string.sleeplight) + " " + hours(t[1]));
			row.put("SleepDeepTime", getString(R.string.sleepdeep) + " " + hours(t[0]));
			row.put("DayTime", getString(R.string.day_time) + " " + hours(t[3]));
			row.put("NightTime", getString(R.string.night_time) + " " + hours(t[4]));
			rows.add(row);
		}
		View chart;
		if (logChart < 0) {
			chart = month ? new SleepLog_Month_Draw_View(this) : period == Calendar.DATE ? new SleepLog_Day_Draw_View(this) : new SleepLog_Week_Draw_View(this);
			((ListView) view_log_page.findViewById(R.id.listView_sleeplog_list)).setAdapter(
					month ? new Adapter_ListView_Month(this, rows) : new Adapter_ListView_Week(this, rows));
			SimpleDateFormat date = new SimpleDateFormat(month ? "yyyy/MM" : "yyyy/MM/dd");
			((TextView) view_log_page.findViewById(R.id.textView_SleepLog_Date)).setText(date.format(days[0].getTime())
					+ (days.length == 7 ? " - " + date.format(days[6].getTime()) : ""));
			for (int i = 0; i < LOG_PERIODS.length; i++) {
				view_log_page.findViewById(LOG_PERIOD_BUTTONS[i]).setEnabled(LOG_PERIODS[i] != logPeriod);
			}
		} else if (logChart == 0) {
			chart = month ? new breath_month_Draw_View(this) : period == Calendar.DATE ? new breath_day_Draw_View(this) : new breath_week_Draw_View(this);
		} else {
			chart = month ? new simplify_Month_Draw_View(this) : new simplify_Week_Draw_View(this);
		}
		FrameLayout box = (FrameLayout) (logChart < 0 ? view_log_page.findViewById(R.id.viewFlipper_sleeplog)
				: view_chart_page.findViewById(R.id.viewFlipper_new_sleep_chart));
		box.removeAllViews();
		box.addView(chart);
	}

	/** The days of the period around logDate: the day, its week from Sunday, or its month. */
	private Calendar[] logDays(int period) {
		Calendar first = (Calendar) logDate.clone();
		int count = 1;
		if (period == Calendar.WEEK_OF_YEAR) {
			first.add(Calendar.DATE, 1 - first.get(Calendar.DAY_OF_WEEK));
			count = 7;
		} else if (period == Calendar.MONTH) {
			first.set(Calendar.DATE, 1);
			count = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		Calendar[] days = new Calendar[count];
		for (int i = 0; i < count; i++) {
			days[i] = (Calendar) first.clone();
			days[i].add(Calendar.DATE, i);
		}
		return days;
	}

	/**
	 * Asks the mat for the next shown day neither kept nor asked yet; the mat takes one request at
	 * a time, so the next is asked when its log arrives. A refused day (-2 older than 6 days,
	 * -3 future, -4 mat date unknown, -5 not connected) stays empty.
	 */
	private void requestSleepLogs(Calendar[] days) {
		for (int i = 0; sleepMat != null && i < days.length; i++) {
			String key = logKey.format(days[i].getTime());
			if (sleepLogs.containsKey(key) || logAsked.contains(key)) {
				continue;
			}
			int result = sleepMat.requestSleepLogByDate(days[i].get(Calendar.YEAR), days[i].get(Calendar.MONTH) + 1,
					days[i].get(Calendar.DATE));
			if (result == -1 && sleepMat.sleepLogRequestingDay != 0) {
				return;
			}
			logAsked.add(key);
			if (result == 0) {
				return;
			}
		}
	}

	/**
	 * A kept day's seconds of deep sleep (the mat logged the baby sleeping), light sleep (moving),
	 * awake (absent between the first and the last time on the mat), sleep by day (6-18 h) and by
	 * night, then the times it left the mat and turned over (began moving). Each record lasts
	 * until the next one.
	 */
	private int[] sleepLogTotals(Calendar day) {
		int[] t = new int[7];
		SleepLog log = sleepLogs.get(logKey.format(day.getTime()));
		int absent = 0, last = 2;
		for (int i = 0; log != null && i < log.sleepLogRecords.size(); i++) {
			SleepLogRecord r = log.sleepLogRecords.get(i);
			int from = r.hour * 3600 + r.minute * 60 + r.second;
			int to = from;
			if (i + 1 < log.sleepLogRecords.size()) {
				SleepLogRecord next = log.sleepLogRecords.get(i + 1);
				to = next.hour * 3600 + next.minute * 60 + next.second;
			}
			int k = r.state == SleepLogState.BABY_MOVING ? 1
					: r.state == SleepLogState.BABY_SLEEPING || r.state == SleepLogState.BABY_SLEEPING_MANUAL ? 0 : 2;
			if (k < 2) {
				int byDay = Math.max(0, Math.min(to, 18 * 3600) - Math.max(from, 6 * 3600));
				t[k] += to - from;
				t[2] += absent;
				t[3] += byDay;
				t[4] += to - from - byDay;
				absent = 0;
			} else if (t[0] + t[1] > 0) {
				absent += to - from;
			}
			t[5] += k == 2 && last < 2 ? 1 : 0;
			t[6] += k == 1 && last != 1 ? 1 : 0;
			last = k;
		}
		return t;
	}

	private static String hours(int seconds) {
		return String.format("%d:%02d", seconds / 3600, seconds / 60 % 60);
	}

	public void onSleepLogReceived(SleepLog sleepLog) {
		Calendar day = Calendar.getInstance();
		day.set(sleepLog.year, sleepLog.month - 1, sleepLog.day);
		sleepLogs.put(logKey.format(day.getTime()), sleepLog);
		View shown = mFrameLayout.getChildAt(0);
		if (shown == view_log_page || shown == view_chart_page) {
			drawSleepRecords();
		}
	}

	public void onBabyStatusReceived(MatStatus matStatus) {
		Calendar now = Calendar.getInstance();
		String key = logKey.format(now.getTime());
		if (!liveLogs.containsKey(key)) {
			liveLogs.put(key, new int[50]);
		}
		int[] live = liveLogs.get(key);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		if (matStatus.babyBreathRate > 0) {
			live[hour] += matStatus.babyBreathRate;
			live[24 + hour]++;
		}
		if (matStatus.babyStatus != lastBabyStatus) {
			live[48] += matStatus.babyStatus == MatBabyStatus.BABY_STATUS_APNEA ? 1 : 0;
			live[49] += matStatus.babyStatus == MatBabyStatus.BABY_STATUS_MOVING ? 1 : 0;
		}
		lastBabyStatus = matStatus.babyStatus;
	}

	/** The mat asks for the time: the sleep logs' days are counted from the mat's date. */
	public void onMatRequestTimeReceived() {
		sleepMat.requestSetCurrentDateTime();
	}

	// the other SleepMatDataInterface callbacks: the mat connection (issue 5) fills them
	public void onTemperatureReceived(float temperature) {}
	public void onBreathScopeReceived(int data) {}
	public void onA2DPStatusReceived(boolean a2dpIsOn) {}
	public void onTemperatureLogReceived(TemperatureLog temperatureLog) {}
	public void onSoundLogReceived(SoundLog soundLog) {}
	public void onSoundLevelReceived(int level) {}
	public void onMatTypeVersionReceived(int firstPart, int secondPart) {}
	public void onMatMcuVersionReceived(String version) {}
	public void onMatAckReceived(int AckCommand) {}
	public void onBluetoothVersionReceived(int BtVersion) {}
	public void onMatConfigurationReceived(MatConfiguration matConfiguration) {}
	public void onBRESetupResponseReceived(int result) {}
	public void onSetupExitResponseReceived(int result) {}
	public void onWLANInquiryResultReceived(BreWifiInfo breWifiInfo) {}
	public void onWLANInquiryFinishReceived(int infoCount) {}
	public void onWLANConnectResponseReceived(int result) {}
	public void onBRECurrentSetupReceived(BreSetupConfiguration breSetupConfiguration) {}
	public void onConfigurationResponseReceived(int result, int reason) {}
	public void onConfigurationCurrentResultReceived(String firstValue, String secondValue, int firstState, int secondState) {}
	public void onChangePasswordResponseReceived(int result, int reason) {}
	public void onFirmwareUpgradeResponseReceived(int result, int reason) {}
	public void onAuthorizeResponseReceived(int result) {}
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
