package com.syrorel.usleepcloud;

import static com.syrorel.usleepcloud.TestSupport.breDevice;
import static com.syrorel.usleepcloud.TestSupport.save;
import static com.syrorel.usleepcloud.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.health08.R;
import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.matCommand.DataParser;
import com.solnolix.sleepmat.matConnection.MatConnectionMode;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;
import com.solnolix.sleepmat.matDataObject.SleepLogRawCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import bre.BreDevice;

/**
 * The sleep records through MainActivity, with the BRE device stand-in sending each night's log
 * (21-23 h: per hour a minute sleeping, one moving, one sleeping) and a sleeping status a second.
 * Per logged day: deep 360 s, light 180 s, awake 8520 s, on the mat 9060 s, 9 leaves, 3 turnovers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SleepRecordsTest {
	BreDevice device;
	MainActivity activity;
	final Calendar today = Calendar.getInstance();
	final int weekday = today.get(Calendar.DAY_OF_WEEK) - 1;
	final int date = today.get(Calendar.DATE) - 1;

	@Before
	public void connect() throws Exception {
		device = breDevice("BRE0006");
		SleepMat.sleepMat = null;
		DataParser.dataParser = null;
		SleepMat.breUID = "BRE0006";
		SleepMat.breConnectPassword = "admin";
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the SDK's log cache lives as long as the process: each test starts with none
		SleepLogRawCache.root = activity.getCacheDir().toString();
		new File(SleepLogRawCache.root + SleepLogRawCache.folder).mkdirs();
		SleepLogRawCache.getInstance().sleepLogRaws.clear();
		assertTrue(MainActivity.sleepMat.startSleepMat(MatConnectionMode.MAT_BRE));
		// the mat is ready for log requests once it knows the time (it asks for it on arrival)
		waitFor(() -> MainActivity.sleepMat.requestSleepLogByDate(today.get(Calendar.YEAR),
				today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE)) == 0);
	}

	@After
	public void close() throws Exception {
		MainActivity.connect_retry_Running = false;
		MainActivity.sleepMat.stopSleepMat();
		device.close();
	}

	@Test
	public void sleepLogPageShowsTheNightByDayWeekAndMonth() throws Exception {
		click(R.id.sleep_record);
		waitFor(() -> row(0, R.id.textView_sleeplog_week_sleepdeep_time).equals("Deep 0:06"));
		assertEquals(3, DataRestore.log_SleepDeep_time);
		assertEquals(1, DataRestore.log_SleepLight_time);
		assertEquals(94, DataRestore.log_Awake_time);
		assertEquals("Awake 2:22", row(0, R.id.textView_sleeplog_week_daytime));
		assertEquals("Light 0:03", row(0, R.id.textView_sleeplog_week_nighttime));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(today.getTime()), text(R.id.textView_SleepLog_Date));
		assertFalse(activity.findViewById(R.id.Button_logdaily).isEnabled());
		assertChart(R.id.viewFlipper_sleeplog, SleepLog_Day_Draw_View.class, "sleeplog_day");

		click(R.id.Button_logweekly);
		// the days of the week up to today, back to 5 days ago, arrive one after another
		int logged = Math.min(weekday, 5) + 1;
		waitFor(() -> count(R.id.textView_sleeplog_week_sleepdeep_time, "Deep 0:06") == logged);
		click(R.id.Button_logweekly);
		assertEquals(9060, DataRestore.length_onbed_week[weekday]);
		assertEquals(360, DataRestore.length_SleepDeep_week[weekday]);
		assertEquals(180, DataRestore.length_SleepLight_week[weekday]);
		assertEquals(8520, DataRestore.length_Awake_week[weekday]);
		assertEquals(0, DataRestore.length_onbed_week[(weekday + 1) % 7]); // tomorrow, or 6 days ago on a Saturday
		assertTrue(activity.findViewById(R.id.Button_logdaily).isEnabled());
		assertChart(R.id.viewFlipper_sleeplog, SleepLog_Week_Draw_View.class, "sleeplog_week");

		click(R.id.Button_logmonth);
		assertEquals(9060, DataRestore.length_onbed_month[date]);
		assertEquals(360, DataRestore.length_SleepDeep_month[date]);
		assertEquals(today.getActualMaximum(Calendar.DATE), ((ListView) activity.findViewById(R.id.listView_sleeplog_list)).getCount());
		assertEquals("Night 0:09", row(date, R.id.textView_sleeplog_week_nighttime));
		assertEquals("Day 0:00", row(date, R.id.textView_sleeplog_week_daytime));
		assertChart(R.id.viewFlipper_sleeplog, SleepLog_Month_Draw_View.class, "sleeplog_month");

		// the next month lies in the future: refused, empty
		click(R.id.imageButton_SleepLog_RightDate);
		Calendar next = (Calendar) today.clone();
		next.set(Calendar.DATE, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy/MM").format(next.getTime()), text(R.id.textView_SleepLog_Date));
		assertEquals(0, DataRestore.length_onbed_month[date] + DataRestore.length_onbed_month[0]);
		assertEquals("Day 0:00", row(0, R.id.textView_sleeplog_week_daytime));
	}

	@Test
	public void aPageOpenedBeforeTheLinkFillsOnceTheMatsTimeArrives() throws Exception {
		MainActivity.sleepMat.stopSleepMat();
		device.close();
		device = breDevice("BRE0006"); // freshly started: its clock is unset
		click(R.id.sleep_record); // not connected: -5
		assertEquals("Deep 0:00", row(0, R.id.textView_sleeplog_week_sleepdeep_time));
		// the hub reconnects by itself; the mat reports its unset date (today is future: -3),
		// is given the time and reports it
		waitFor(() -> row(0, R.id.textView_sleeplog_week_sleepdeep_time).equals("Deep 0:06"));

		// before the mat's version is known the SDK can't ask; the version's arrival asks
		MatConfiguration.getInstance().mcuVersion = null;
		click(R.id.imageButton_SleepLog_LeftDate);
		assertEquals("Deep 0:00", row(0, R.id.textView_sleeplog_week_sleepdeep_time));
		MainActivity.sleepMat.dataReceived("0A100314FF");
		waitFor(() -> row(0, R.id.textView_sleeplog_week_sleepdeep_time).equals("Deep 0:06"));
	}

	@Test
	public void refusedDaysShowAnEmptyChart() throws Exception {
		click(R.id.sleep_record);
		click(R.id.imageButton_SleepLog_RightDate); // tomorrow: -3
		assertEquals("Deep 0:00", row(0, R.id.textView_sleeplog_week_sleepdeep_time));
		for (int i = 0; i < 8; i++) {
			click(R.id.imageButton_SleepLog_LeftDate); // at last 7 days ago: -2
		}
		idleFor(1000);
		assertEquals(0, DataRestore.log_SleepDeep_time + DataRestore.log_SleepLight_time + DataRestore.log_Awake_time);
		assertEquals("Deep 0:00", row(0, R.id.textView_sleeplog_week_sleepdeep_time));
		MainActivity.sleepMat.stopSleepMat();
		click(R.id.imageButton_SleepLog_LeftDate); // the mat not connected: -5
		assertEquals("Awake 0:00", row(0, R.id.textView_sleeplog_week_daytime));
		assertChart(R.id.viewFlipper_sleeplog, SleepLog_Day_Draw_View.class, "sleeplog_refused");
	}

	@Test
	public void breathAndEventPagesCountTheLogsAndTheLiveStatus() throws Exception {
		// live status: apnea, sleeping, apnea, moving
		for (String frame : new String[] { "011000FF", "01001EFF", "011000FF", "01011EFF", "01001EFF" }) {
			MainActivity.sleepMat.dataReceived(frame);
		}
		click(R.id.sleep_record);
		click(R.id.Button_logweekly);
		waitFor(() -> count(R.id.textView_sleeplog_week_sleepdeep_time, "Deep 0:06") == Math.min(weekday, 5) + 1);

		click(R.id.button_breathrecord);
		int breath = DataRestore.week_breath_Log[weekday];
		assertTrue("" + breath, breath >= 28 && breath <= 32);
		assertChart(R.id.viewFlipper_new_sleep_chart, breath_week_Draw_View.class, "breath_week");
		click(R.id.button_breath_back);
		click(R.id.Button_logdaily);
		click(R.id.button_breathrecord);
		breath = DataRestore.day_breath_Log[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)];
		assertTrue("" + breath, breath >= 28 && breath <= 32);
		assertChart(R.id.viewFlipper_new_sleep_chart, breath_day_Draw_View.class, "breath_day");
		click(R.id.button_breath_back);

		int[][] pages = { { R.id.button_apena_log, R.id.button_apena_log_back, 2 },
				{ R.id.button_leave_log, R.id.button_leave_log_back, 9 },
				{ R.id.button_turnover_log, R.id.button_turnover_log_back, 3 },
				{ R.id.button_movement_log, R.id.button_movement_log_back, 1 } };
		for (int[] page : pages) {
			click(R.id.button_sleep_status_log);
			click(page[0]); // the day period shows its week
			assertEquals(page[2], DataRestore.week_simplify_Log[weekday]);
			assertChart(R.id.viewFlipper_new_sleep_chart, simplify_Week_Draw_View.class, "events_week" + page[2]);
			click(page[1]);
			assertTrue(activity.findViewById(R.id.button_movement_log).isShown());
			click(R.id.button_status_log_back);
		}

		click(R.id.Button_logmonth);
		click(R.id.button_breathrecord);
		breath = DataRestore.month_breath_Log[date];
		assertTrue("" + breath, breath >= 28 && breath <= 32);
		assertChart(R.id.viewFlipper_new_sleep_chart, breath_month_Draw_View.class, "breath_month");
		click(R.id.button_breath_back);
		click(R.id.button_sleep_status_log);
		click(R.id.button_leave_log);
		assertEquals(9, DataRestore.month_simplify_Log[date]);
		assertChart(R.id.viewFlipper_new_sleep_chart, simplify_Month_Draw_View.class, "events_month");
	}

	@Test
	public void monthChartScalesByEveryDayFromDayOne() {
		DataRestore.String_calendar_date = "20240301";
		DataRestore.month_days = 31;
		DataRestore.length_onbed_month[0] = DataRestore.length_SleepDeep_month[0] = 12 * 3600;
		Bitmap bitmap = Bitmap.createBitmap(960, 400, Bitmap.Config.ARGB_8888);
		new SleepLog_Month_Draw_View(activity).draw(new Canvas(bitmap));
		// day 1's bar ends at the plot's top (20 px), not past it
		assertEquals(0, Color.alpha(bitmap.getPixel(74, 10)));
		assertEquals(0xFF, Color.alpha(bitmap.getPixel(74, 30)));
	}

	private void click(int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A text of a row of the sleep log's list. */
	private String row(int position, int id) {
		ListView list = (ListView) activity.findViewById(R.id.listView_sleeplog_list);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int count(int id, String text) {
		int count = 0;
		for (int i = 0; i < ((ListView) activity.findViewById(R.id.listView_sleeplog_list)).getCount(); i++) {
			count += row(i, id).equals(text) ? 1 : 0;
		}
		return count;
	}

	/**
	 * The chart of that class is on screen and draws the same again, as after an invalidate; the
	 * page's screenshot goes to target/screens. The charts draw to their canvas's size, which on a
	 * device (hardware drawing) is the view's own: so the chart is drawn alone and laid over the page.
	 */
	private void assertChart(int box, Class<?> chart, String name) throws Exception {
		View view = ((FrameLayout) activity.findViewById(box)).getChildAt(0);
		assertEquals(chart, view.getClass());
		idleFor(100);
		assertTrue(view.isShown() && view.getHeight() > 0);
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		Bitmap again = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(again));
		assertTrue(name + " drawn again", drawn.sameAs(again));
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		canvas.clipRect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(drawn, at[0], at[1], null);
		save(bitmap, name);
	}

	private static void idleFor(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
