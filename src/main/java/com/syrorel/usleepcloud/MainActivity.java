package com.syrorel.usleepcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.health08.R;
import com.melnovia.hartrate.HeartRate_algorithm;
import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.matConnection.MatConnectionBreMode;
import com.solnolix.sleepmat.matConnection.MatConnectionMode;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.matConnection.SleepMatConnectionInterface;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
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
		remotedata = getSharedPreferences("remote_data", MODE_PRIVATE);
		DataRestore.sp = getSharedPreferences("SP", MODE_PRIVATE);
		sleepMat = SleepMat.getSleepMat(this);
		setContentView(R.layout.sleepmat_top);
		mFrameLayout = findViewById(R.id.viewFlipper_Main);
		view_main_page = mFrameLayout.inflate(this, R.layout.tab_main, null);
		toptitle = this.findViewById(R.id.toptitle);
		showMainPage();
		DataRestore.watchmode = remotedata.getInt("loginmode", 1) == 2;
		findViewById(R.id.sleep_state).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DataRestore.watchmode)
					startActivity(new Intent(MainActivity.this, watchmode.class));
				else
					showPage(view_home_page, R.string.sleep_state);
			}
		});
		initSettingPage();
		initSleepRecords();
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
		DataRestore.month_breath_Log[DataRestore.month_days] = 0; // breath_month reads one past the last day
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
	 * -3 future, both counted from the mat's date) stays empty until the mat's time arrives;
	 * one refused with -4 (mat date unknown) or -5 (not connected) is asked again then too.
	 * The SDK needs the mat's version to ask, so nothing is asked until that has arrived.
	 */
	private void requestSleepLogs(Calendar[] days) {
		for (int i = 0; sleepMat != null && MatConfiguration.getInstance().mcuVersion != null && i < days.length; i++) {
			String key = logKey.format(days[i].getTime());
			if (sleepLogs.containsKey(key) || logAsked.contains(key)) {
				continue;
			}
			int result = sleepMat.requestSleepLogByDate(days[i].get(Calendar.YEAR), days[i].get(Calendar.MONTH) + 1,
					days[i].get(Calendar.DATE));
			if (result == -1 && sleepMat.sleepLogRequestingDay != 0 || result == -4 || result == -5) {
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

	/** Keeps a sleep log that the mat sent, and redraws a sleep-record page on screen. */
	void keepSleepLog(SleepLog sleepLog) {
		Calendar day = Calendar.getInstance();
		day.set(sleepLog.year, sleepLog.month - 1, sleepLog.day);
		sleepLogs.put(logKey.format(day.getTime()), sleepLog);
		redrawShownSleepRecords();
	}

	/** Once the mat's time is known, a sleep-record page on screen asks for its days again. */
	public void onSleepMatTimeReceived(int year, int month, int day, int hour, int minute, int second) {
		logAsked.clear();
		redrawShownSleepRecords();
	}

	/** The mat's version lets the SDK ask for sleep logs. */
	public void onMatMcuVersionReceived(String version) {
		redrawShownSleepRecords();
	}

	private void redrawShownSleepRecords() {
		View shown = mFrameLayout.getChildAt(0);
		if (shown == view_log_page || shown == view_chart_page) {
			drawSleepRecords();
		}
	}

	/** Counts the live status for the breath and event charts. */
	void countStatus(MatStatus matStatus) {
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

	// --- settings, personal file, help and feedback, health record, music ---
	/** The DataRestore fields that the settings and personal file pages edit, saved in "SP" under the same names. */
	static final String[] SETTING_KEYS = { "alarm_volume", "alarm_vibrate", "mat_temperature_unit",
			"alarm_br_slow_enable", "alarm_br_fast_enable", "mat_rapid_breth_threshold", "apnea_time",
			"alarm_leave_enable", "leavebedtime", "mat_sensitivity", "baby_name", "baby_gender", "age",
			"height", "weight", "baby_birthday", "disease", "email" };
	/** The personal file's rows 0 to 7: field, dialog title and input type (row 1, the gender, is a choice). */
	static final String[] PERSONAL_KEYS = { "baby_name", "baby_gender", "age", "height", "weight",
			"baby_birthday", "disease", "email" };
	static final int[] PERSONAL_TITLES = { R.string.please_enter_the_baby_name, R.string.gender,
			R.string.please_enter_the_age, R.string.please_enter_the_height, R.string.please_enter_the_weight,
			R.string.please_enter_the_birthday, R.string.please_enter_the_disease, R.string.please_enter_the_email };
	static final int[] PERSONAL_INPUTS = { InputType.TYPE_CLASS_TEXT, 0, InputType.TYPE_CLASS_NUMBER,
			InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER,
			InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, InputType.TYPE_CLASS_TEXT,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS };
	/** An edit dialog's layout, its EditText, confirm and cancel buttons. */
	static final int[] NUMBER_DIALOG = { R.layout.dialog_edittext_typenumber, R.id.EdittextTypeNumber,
			R.id.dialog_alarm_confirm_button, R.id.dialog_alarm_cancel_button };
	static final int[] BIRTHDAY_DIALOG = { R.layout.dialog_setting_birthday_time, R.id.EditText_birthday,
			R.id.Button_birthday_confirm, R.id.Button_birthday_cancel };
	static final int[] HEALTH_CATEGORIES = { R.id.btton_body_temperature, R.id.btton_Blood_oxygen,
			R.id.btton_weight, R.id.btton_blood_pressure, R.id.btton_blood_sugar };

	/** The list of the settings or personal file page on screen, redrawn after each change. */
	private ListView settingList;
	boolean musicPlaying;

	/** A cloud server answer: userMessage, or "error". */
	interface ServerAnswer {
		void answer(String message);
	}

	/** Loads the saved settings and the version, and joins the menu's settings, health record and music buttons. */
	private void initSettingPage() {
		try {
			for (String key : SETTING_KEYS) {
				Field field = DataRestore.class.getField(key);
				Object value = field.get(null);
				if (value instanceof Integer) {
					field.set(null, DataRestore.sp.getInt(key, (Integer) value));
				} else if (value instanceof Boolean) {
					field.set(null, DataRestore.sp.getBoolean(key, (Boolean) value));
				} else {
					field.set(null, DataRestore.sp.getString(key, (String) value));
				}
			}
			DataRestore.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		View.OnClickListener open = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.setting_main) {
					showSettingPage();
				} else if (v.getId() == R.id.health_record) {
					showHealthRecordPage();
				} else {
					showMusicPage();
				}
			}
		};
		for (int id : new int[] { R.id.setting_main, R.id.health_record, R.id.audio }) {
			view_main_page.findViewById(id).setOnClickListener(open);
		}
	}

	/** Sets a setting's DataRestore field, saves it in "SP" and redraws the list shown. */
	void setSetting(String key, Object value) {
		SharedPreferences.Editor editor = DataRestore.sp.edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
		try {
			DataRestore.class.getField(key).set(null, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		((BaseAdapter) settingList.getAdapter()).notifyDataSetChanged();
	}

	/** A setting's DataRestore field. */
	static Object setting(String key) {
		try {
			return DataRestore.class.getField(key).get(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The adapters draw their rows from DataRestore; dt only gives the row count. */
	static ArrayList<HashMap<String, Object>> rows(int count) {
		ArrayList<HashMap<String, Object>> dt = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < count; i++) {
			dt.add(new HashMap<String, Object>());
		}
		return dt;
	}

	/** Shows a page whose list gets the adapter and the click listener; returns the list. */
	private ListView showListPage(int layout, int listId, BaseAdapter adapter, int title,
			AdapterView.OnItemClickListener click) {
		View page = mFrameLayout.inflate(this, layout, null);
		ListView list = page.findViewById(listId);
		list.setAdapter(adapter);
		list.setOnItemClickListener(click);
		showPage(page, title);
		return list;
	}

	void showSettingPage() {
		settingList = showListPage(R.layout.tab_setting, R.id.listView_SettingMain,
				new Adapter_ListView_Setting(this, rows(DataRestore.watchmode ? 21 : 23)), R.string.setting,
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// watch mode leaves out the mat rows 15 and 16; the rows after them move up by two
						int row = DataRestore.watchmode && position >= 15 ? position + 2 : position;
						// the alarm rows 7 to 12 show no arrow in watch mode: there they only show their values
						if (DataRestore.watchmode && row >= 7 && row <= 12) {
							return;
						}
						switch (row) {
						case 2:
							setSetting("alarm_vibrate", !DataRestore.alarm_vibrate);
							break;
						case 3:
							setSetting("mat_temperature_unit", 1 - DataRestore.mat_temperature_unit);
							break;
						case 5:
							showPersonalFilePage();
							break;
						case 7:
							switchDialog("alarm_br_slow_enable", R.string.slow_breath_alarm);
							break;
						case 8:
							switchDialog("alarm_br_fast_enable", R.string.rapid_breath_alarm);
							break;
						case 9:
							editDialog("mat_rapid_breth_threshold", R.string.breath_rapid, InputType.TYPE_CLASS_NUMBER,
									NUMBER_DIALOG);
							break;
						case 10:
							choiceDialog(R.string.apnea_time, DataRestore.apnea_time / 30 - 1, "30", "60", "90");
							break;
						case 11:
							switchDialog("alarm_leave_enable", R.string.nobaby_alarm);
							break;
						case 12:
							editDialog("leavebedtime", R.string.please_enter_the_leavebed_time,
									InputType.TYPE_CLASS_NUMBER, NUMBER_DIALOG);
							break;
						case 16:
							choiceDialog(R.string.sensitivity_setting, DataRestore.mat_sensitivity,
									getString(R.string.low), getString(R.string.medium), getString(R.string.high));
							break;
						case 20:
							showHelpPage();
							break;
						case 21:
							new AlertDialog.Builder(MainActivity.this).setTitle(R.string.factory_data_reset)
									.setMessage(R.string.factory_reset_will_clean_data)
									.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (matReady()) {
												sleepMat.requestFactoryReset();
												DataRestore.app_recovery = true;
												((BaseAdapter) settingList.getAdapter()).notifyDataSetChanged();
											}
										}
									}).setNegativeButton(R.string.cancel, null).show();
							break;
						case 23:
							startActivity(new Intent(MainActivity.this, Activity_Welcome_page.class)
									.putExtra("firstlogin", false));
							finish();
							break;
						}
					}
				});
	}

	/** True when the mat is connected; otherwise says so. */
	boolean matReady() {
		if (sleepMat != null && sleepMat.getMatConnectionState() == MatConnectionState.CONNECTED) {
			return true;
		}
		Toast.makeText(this, R.string.mat_disconnection, Toast.LENGTH_SHORT).show();
		return false;
	}

	/** A choice of the apnea time (30, 60, 90 s), the sensitivity (sent to the mat) or the gender. */
	private void choiceDialog(final int title, int checked, String... choices) {
		new AlertDialog.Builder(this).setTitle(title)
				.setSingleChoiceItems(choices, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (title == R.string.apnea_time) {
							setSetting("apnea_time", 30 * (which + 1));
						} else if (title == R.string.gender) {
							setSetting("baby_gender", which == 0 ? "male" : "female");
						} else if (matReady()) {
							sleepMat.requestSetSensitivity(which);
							setSetting("mat_sensitivity", which);
						}
					}
				}).show();
	}

	/** A dialog layout shown with its cancel button joined. */
	private Dialog openDialog(int layout, int cancel) {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(layout);
		dialog.findViewById(cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/** dialog_alarm_setting: the alarm's on-off switch. */
	private void switchDialog(final String key, int title) {
		final Dialog dialog = openDialog(R.layout.dialog_alarm_setting, R.id.dialog_alarm_cancel_button);
		final CompoundButton on = dialog.findViewById(R.id.alarm_switch1);
		on.setText(title);
		on.setChecked((Boolean) setting(key));
		dialog.findViewById(R.id.dialog_alarm_confirm_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSetting(key, on.isChecked());
				dialog.dismiss();
			}
		});
	}

	/** A number or text entry for a setting's field; an empty entry (or a number past six digits) changes nothing. */
	private void editDialog(final String key, int title, int inputType, int[] ids) {
		final Dialog dialog = openDialog(ids[0], ids[3]);
		((TextView) dialog.findViewById(R.id.textView_dialog_message)).setText(title);
		final EditText edit = dialog.findViewById(ids[1]);
		edit.setInputType(inputType);
		final Object old = setting(key);
		edit.setText(old.equals("null") ? "" : String.valueOf(old));
		dialog.findViewById(ids[2]).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = edit.getText().toString().trim();
				if (text.length() > 0 && (!(old instanceof Integer) || text.matches("\\d{1,6}"))) {
					setSetting(key, old instanceof Integer ? (Object) Integer.valueOf(text) : text);
				}
				dialog.dismiss();
			}
		});
	}

	void showPersonalFilePage() {
		settingList = showListPage(R.layout.setting_personalfile, R.id.listView1,
				new Adapter_ListView_PersonalFile(this, rows(7)), R.string.baby_information,
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (position == 1) {
							choiceDialog(R.string.gender, DataRestore.baby_gender.equals("male") ? 0 : 1,
									getString(R.string.man), getString(R.string.woman));
						} else {
							editDialog(PERSONAL_KEYS[position], PERSONAL_TITLES[position], PERSONAL_INPUTS[position],
									position == 5 ? BIRTHDAY_DIALOG : NUMBER_DIALOG);
						}
					}
				});
	}

	void showHelpPage() {
		showListPage(R.layout.tab_setting, R.id.listView_SettingMain,
				new Adapter_ListView_help_and_feedback(this, rows(16)), R.string.help_and_feedback,
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (position >= 1 && position <= 9) {
							View page = mFrameLayout.inflate(MainActivity.this, R.layout.setting_common_problem_content, null);
							((TextView) page.findViewById(R.id.common_problem)).setText(string("problem" + position));
							((TextView) page.findViewById(R.id.common_problem_content))
									.setText(string("problem_content" + position));
							showPage(page, R.string.common_problem);
						} else if (position == 14) {
							showReplyHistory();
						} else if (position == 16) {
							showFeedbackPage();
						}
					}
				});
	}

	private String string(String name) {
		return getString(getResources().getIdentifier(name, "string", getPackageName()));
	}

	/** The feedback form: the chosen problem is the title, the opinion the first message. */
	void showFeedbackPage() {
		final View page = mFrameLayout.inflate(this, R.layout.setting_feedback, null);
		page.findViewById(R.id.feedback_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioGroup group = page.findViewById(R.id.problemgroup);
				post("feedback_upload.php", new ServerAnswer() {
					public void answer(String message) {
						if (message.equals("error")) {
							Toast.makeText(MainActivity.this, R.string.upload_error, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MainActivity.this, getString(R.string.send_success) + " "
									+ getString(R.string.customer_service), Toast.LENGTH_SHORT).show();
							showHelpPage();
						}
					}
				}, "b_title", ((TextView) page.findViewById(group.getCheckedRadioButtonId())).getText(),
						"b_content", text(page, R.id.feedback_opinion), "b_name", text(page, R.id.feedback_name),
						"b_phone", text(page, R.id.feedback_phone), "b_email", text(page, R.id.feedback_email));
			}
		});
		showPage(page, R.string.feedback);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString().trim();
	}

	/** The account's feedback threads from the cloud server, into DataRestore.reply_history. */
	void showReplyHistory() {
		post("reply_history_download.php", new ServerAnswer() {
			public void answer(String message) {
				DataRestore.reply_history = table(message, "account", "id", "title", "content", "date", "unread");
				if (DataRestore.reply_history != null) {
					showListPage(R.layout.tab_setting, R.id.listView_SettingMain, new Adapter_ListView_reply_history_title(
							MainActivity.this, rows(DataRestore.reply_history.length)), R.string.reply_history,
							new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									showConversation(DataRestore.reply_history[position][1]);
								}
							});
				}
			}
		});
	}

	/** One thread's messages, customer's and service's, into DataRestore.reply_history_download. */
	void showConversation(String threadId) {
		post("reply_content_download.php", new ServerAnswer() {
			public void answer(String message) {
				DataRestore.reply_history_download = table(message, "from", "text");
				if (DataRestore.reply_history_download != null) {
					showListPage(R.layout.tab_setting, R.id.listView_SettingMain, new Adapter_ListView_reply_history_content(
							MainActivity.this, rows(DataRestore.reply_history_download.length)), R.string.reply_history, null);
				}
			}
		}, "b_id", threadId);
	}

	/** A JSON array of objects as rows of the given columns; null (and a word to the user) if the server failed. */
	String[][] table(String json, String... columns) {
		try {
			JSONArray array = new JSONArray(json);
			String[][] rows = new String[array.length()][columns.length];
			for (int i = 0; i < rows.length; i++) {
				for (int j = 0; j < columns.length; j++) {
					rows[i][j] = array.getJSONObject(i).getString(columns[j]);
				}
			}
			return rows;
		} catch (JSONException e) {
			Toast.makeText(this, R.string.server_doesnot_respond, Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/** Posts the account and the given name, value pairs to the cloud server off the UI thread; the answer comes back on it. */
	void post(final String api, final ServerAnswer done, Object... fields) {
		final JSONObject json = new JSONObject();
		try {
			json.put("b_account", DataRestore.useraccount).put("b_password", DataRestore.userpassword);
			for (int i = 0; i < fields.length; i += 2) {
				json.put((String) fields[i], fields[i + 1].toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		post(this, api, json.toString(), done);
	}

	/** Posts the JSON text to the cloud server's api off the UI thread; the answer comes back on the screen's. */
	static void post(final Activity screen, final String api, final String json, final ServerAnswer done) {
		new Thread() {
			public void run() {
				final String answer = new HttpURLConnection_POST(api, json).sendHttpURLConnectionPOST();
				screen.runOnUiThread(new Runnable() {
					public void run() {
						done.answer(answer);
					}
				});
			}
		}.start();
	}

	void showHealthRecordPage() {
		final View page = mFrameLayout.inflate(this, R.layout.tab_health_record, null);
		final ListView list = page.findViewById(R.id.listView1);
		View.OnClickListener category = new View.OnClickListener() {
			public void onClick(View v) {
				String name = (String) v.getTag();
				// weight has two more rows, the body fat rate's average and trend
				list.setAdapter(new Adapter_ListView_HealthRecord(MainActivity.this, name, "",
						rows(name.equals("weight") ? 3 : 1)));
				for (int id : HEALTH_CATEGORIES) {
					page.findViewById(id).setSelected(id == v.getId());
				}
			}
		};
		for (int id : HEALTH_CATEGORIES) {
			page.findViewById(id).setOnClickListener(category);
		}
		category.onClick(page.findViewById(HEALTH_CATEGORIES[0]));
		showPage(page, R.string.Health_record);
	}

	void showMusicPage() {
		View page = mFrameLayout.inflate(this, R.layout.tab_music, null);
		((ListView) page.findViewById(R.id.listView_Music)).setAdapter(new Adapter_ListView_musicselect(this, rows(6)));
		View play = page.findViewById(R.id.imageButton_music_status);
		play.setSelected(musicPlaying);
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent music = new Intent(MainActivity.this, MusicService.class).putExtra("path", "a1");
				musicPlaying = !musicPlaying;
				if (musicPlaying) {
					startService(music);
				} else {
					stopService(music);
				}
				v.setSelected(musicPlaying);
			}
		});
		showPage(page, R.string.selectmusic);
	}

	// --- mat connection and home page ---
	public static volatile boolean breConnected = false;
	public static volatile boolean bluetoothConnected = false;
	public static volatile boolean connect_retry_Running = false;
	public static List<BreWifiInfo> wifiDevice = new ArrayList<BreWifiInfo>();
	/** From connect() until the link is up or has failed; the retry waits meanwhile. */
	static volatile boolean connecting = false;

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
	/** The status picture's four frames (see sleepStatus). */
	private final int[] statusFrames = new int[4];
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
		if (!DataRestore.bre_UID.equals("null") && !DataRestore.bre_UID.equals("")) {
			SleepMat.breUID = DataRestore.bre_UID;
			SleepMat.breConnectPassword = DataRestore.bre_password;
			SleepMat.breConfigPassword = DataRestore.bre_password;
		}
		if (!DataRestore.connect_address.equals("")) {
			SleepMat.connectingMacAddress = DataRestore.connect_address;
		}
		connect_retry_Running = SleepMat.breUID != null || SleepMat.connectingMacAddress != null;

		view_home_page = mFrameLayout.inflate(this, R.layout.tab_home, null);
		ImageView_matStatus = view_home_page.findViewById(R.id.ImageView_matStatus);
		low_battery_imageView = view_home_page.findViewById(R.id.low_battery_imageView);
		snoring = view_home_page.findViewById(R.id.snoring);
		textView_BreathRate = view_home_page.findViewById(R.id.textView_BreathRate);
		textView_breathratebpm = view_home_page.findViewById(R.id.textView_breathratebpm);
		textView_temperature = view_home_page.findViewById(R.id.textView_temperature);
		textView_HR = view_home_page.findViewById(R.id.textView_HR);
		textView_Nod = view_home_page.findViewById(R.id.textView_Nod);
		textView_Pat = view_home_page.findViewById(R.id.textView_Pat);
		textView_ShookHead = view_home_page.findViewById(R.id.textView_ShookHead);
		textView_Cough = view_home_page.findViewById(R.id.textView_Cough);
		textView_Peak_Value = view_home_page.findViewById(R.id.textView_Peak_Value);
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
	 * Every second: the content of an arrived push notification (shown once), the next frame of
	 * the status picture, the WLAN inquiry the Wi-Fi setting asks for, a reconnect every 5 s while
	 * retrying, recording while the home page shows and, every 4 s, the snoring mark. Stopped in
	 * onDestroy.
	 */
	private final Runnable matTimer = new Runnable() {
		public void run() {
			timerCount++;
			if (DataRestore.notificationOn) {
				DataRestore.notificationOn = false;
				new AlertDialog.Builder(MainActivity.this)
						.setMessage(DataRestore.notificationContent)
						.setPositiveButton(android.R.string.ok, null).show();
			}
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
			watchmode.matStatusPictures(DataRestore.SleepStatus_now, statusFrames);
			ImageView_matStatus.setImageResource(statusFrames[timerCount % 4]);
			matHandler.postDelayed(this, 1000);
		}
	};

	/** Connects to the BRE when a BRE UID is set, otherwise to the Bluetooth mat (a start refused at once has failed). */
	public static void connect() {
		connecting = true;
		sleepMat.stopSleepMat();
		if (!sleepMat.startSleepMat(SleepMat.breUID != null && !SleepMat.breUID.equals("")
				? MatConnectionMode.MAT_BRE : MatConnectionMode.MAT_CLASSIC)) {
			connecting = false;
		}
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

	/** A BRE link counts as connecting until the BRE answers the authorisation; a mat once linked is retried. */
	public void matConnected() {
		connect_retry_Running = true;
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
		showBreathRate(0, false);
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
		countStatus(matStatus);
		DataRestore.SleepStatus_now = sleepStatus(matStatus.babyStatus);
		BR_reset = DataRestore.SleepStatus_now == 2 ? BR_reset + 1 : 0;
		showBreathRate(Math.max(matStatus.babyBreathRate, 0), matStatus.matBatteryLow);
	}

	/** No breath (or no link) hides the breath rate and its bpm label. */
	private void showBreathRate(int breath, boolean batteryLow) {
		textView_BreathRate.setText(Integer.toString(breath));
		textView_BreathRate.setVisibility(breath == 0 ? View.INVISIBLE : View.VISIBLE);
		textView_breathratebpm.setVisibility(breath == 0 ? View.INVISIBLE : View.VISIBLE);
		low_battery_imageView.setVisibility(batteryLow ? View.VISIBLE : View.GONE);
	}

	public void onTemperatureReceived(float temperature) {
		textView_temperature.setText(String.format("%.1f°",
				DataRestore.mat_temperature_unit == 1 ? temperature * 9 / 5 + 32 : temperature));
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
	public void onSleepLogReceived(SleepLog sleepLog) {
		keepSleepLog(sleepLog);
	}

	/** BRE mode counts the sleep-log days from the mat's date. */
	public void onMatRequestTimeReceived() {
		sleepMat.requestSetCurrentDateTime();
	}

	public void onSoundLevelReceived(int level) {}
	public void onMatTypeVersionReceived(int firstPart, int secondPart) {}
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
	public void onSleepLogDataRecieved(int date, int offset, String data) {}

	/** An event of the mat or the app; 0x03E9 is a snoring event. */
	public static void sendData(int code) {
		if (code == 0x03E9) {
			DataRestore.Snoring_enable = true;
		}
	}

	@Override
	protected void onDestroy() {
		matHandler.removeCallbacks(matTimer);
		if (recording) {
			mMediaRecorderDemo.stopRecord();
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewclass.equals("secondclass")) {
				showMainPage();
			} else {
				watchmode.confirmExit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
