/*
 * Static fields shared by the screens, with no locking; the volatile ones are at least visible
 * across threads. MainActivity reads and writes the settings and personal-file fields by name
 * through reflection, so renaming one of those breaks its lookup with an IllegalStateException.
 */
package com.syrorel.usleepcloud;

import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The app's shared state. "null" marks an unset text, as the "SP" preferences
 * store it. server_address is the cloud server's base URL; the system property
 * usleepcloud.server sets it (this machine's stand-in by default).
 */
public class DataRestore {

	/**
	 * Set in MainActivity.onCreate and null before that.
	 */
	public static SharedPreferences sp;

	// account and server
	public static volatile String server_address = System.getProperty(
			"usleepcloud.server", "http://127.0.0.1:8080/bedding/");
	/**
	 * Every MainActivity.post sends these as b_account and b_password.
	 */
	public static volatile String useraccount = "";
	public static volatile String userpassword = "";
	public static int loginmode = 1;
	public static boolean watchmode = false;
	public static String fortyhotelmode = "";
	public static volatile String notificationContent = "";
	public static volatile boolean notificationOn = false;

	// mat connection
	public static String bre_UID = "null";
	public static String bre_password = "null";
	/**
	 * This is 1 once the BRE authorises, -1 on refusal, failure or loss, and 0 until either
	 * happens.
	 */
	public static volatile int bre_connect_status = 0;
	/**
	 * MainActivity's one-second timer clears this flag and starts a WLAN inquiry.
	 */
	public static volatile boolean BRE_WIFI_Setting_Second_Activity_start = false;
	public static volatile boolean BRE_wifi_setting_active = false;
	public static String connect_address = "";
	public static volatile int SleepStatus_now = 0;
	/**
	 * Set by a 0x03E9 event; every fourth timer tick shows it and clears it.
	 */
	public static volatile boolean Snoring_enable = false;

	// settings
	public static int alarm_volume = 0;
	/**
	 * The field's Java type picks the SharedPreferences getter, so a stored value of another type
	 * would throw ClassCastException.
	 */
	public static boolean alarm_vibrate = false;
	public static int mat_temperature_unit = 0;
	public static boolean alarm_br_slow_enable = false;
	public static boolean alarm_br_fast_enable = false;
	public static int mat_rapid_breth_threshold = 0;
	/**
	 * This is 30, 60 or 90; the dialog's checked index is apnea_time / 30 - 1.
	 */
	public static int apnea_time = 30;
	public static boolean alarm_leave_enable = false;
	public static int leavebedtime = 0;
	public static int mat_sensitivity = 0;
	public static boolean app_recovery = false;
	public static String appVersion = "";
	public static int alarm_nod_index = 1;
	public static int alarm_pat_index = 1;
	public static int alarm_shookhead_index = 1;
	public static boolean alarm_cough_enable = true;

	// personal file
	public static String baby_name = "null";
	/**
	 * This is "male", "female" or "null"; anything but "male" checks the second choice.
	 */
	public static String baby_gender = "null";
	public static int age = 0;
	public static int height = 0;
	public static int weight = 0;
	public static String baby_birthday = "null";
	public static String disease = "null";
	public static String email = "null";

	// help and feedback: threads {account, id, title, content, date, unread}, messages {"s" or "c", text}
	public static String[][] reply_history = new String[0][6];
	/**
	 * Both history tables become null when the server's JSON fails to parse.
	 */
	public static String[][] reply_history_download = new String[0][2];

	// charts: day index = hour, week index 0 = Sunday, month index = day - 1
	public static String String_calendar_date = "";
	public static int month_days = Calendar.getInstance().getActualMaximum(
			Calendar.DAY_OF_MONTH);
	/**
	 * These are percentages for the last day drawn. For example, 3600 s deep, 1800 s light and
	 * 1800 s awake give 50, 25 and 25.
	 */
	public static int log_SleepLight_time = 0;
	public static int log_SleepDeep_time = 0;
	public static int log_Awake_time = 0;
	public static int[] length_onbed_week = new int[7];
	public static int[] length_SleepDeep_week = new int[7];
	public static int[] length_SleepLight_week = new int[7];
	public static int[] length_Awake_week = new int[7];
	public static int[] length_onbed_month = new int[31];
	public static int[] length_SleepDeep_month = new int[31];
	public static int[] length_SleepLight_month = new int[31];
	public static int[] length_Awake_month = new int[31];
	/**
	 * Each hour holds its sum divided by its samples: 90 over 3 samples gives 30. An hour with no
	 * samples gives 0.
	 */
	public static int[] day_breath_Log = new int[24];
	public static int[] week_breath_Log = new int[7];
	/**
	 * Length 32, so index 31 exists for a 31-day month.
	 */
	public static int[] month_breath_Log = new int[32];
	public static int[] week_simplify_Log = new int[7];
	public static int[] month_simplify_Log = new int[32];
}
