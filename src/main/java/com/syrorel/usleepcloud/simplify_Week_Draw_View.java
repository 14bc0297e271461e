/*
 * Draws a seven-column bar chart of the per-day counts in DataRestore.week_simplify_Log, Sunday
 * first. Each onDraw call takes the plot bounds from the canvas size, rounds the largest count up
 * to a multiple of ten for the scale, draws the axes with day names and count ticks, then fills
 * one bar centred in each day column.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;

import com.dalrivo.health08.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Weekly bar chart of DataRestore.week_simplify_Log, index 0 for Sunday through 6 for Saturday.
 */
public class simplify_Week_Draw_View extends View {
	private int color_SleepLight = Color.rgb(51, 135, 255);
	private int color_SleepDeep = 0xffd17c90;
	private int color_Awake = Color.rgb(153, 204, 0);
	private int color_Apnea = Color.rgb(255, 51, 0);
	private int color_Leave = Color.rgb(112, 112, 112);

	private File mSDFile = null;

	/**
	 * Plot-area bounds in pixels, recomputed by each onDraw; the bottom margin holds the day
	 * labels drawn 30 pixels below the axis.
	 */
	private int C_lift;
	private int C_right;
	private int C_top;
	private int C_bottle;

	private ArrayList<String> start_time = new ArrayList<String>();
	private ArrayList<String> end_time = new ArrayList<String>();
	private ArrayList<Integer> status = new ArrayList<Integer>();


	private int[] length_awake_week = new int[7];
	private int[] status_sleeplight = new int[7];
	private int[] status_sleepdeep = new int[7];
	
	private Context context;

	/**
	 * Keeps the context for the resource strings that onDraw draws, and records the external
	 * storage directory in mSDFile.
	 */
	public simplify_Week_Draw_View(Context context) {
		super(context);
		this.context = context;
		mSDFile = Environment.getExternalStorageDirectory();

	}

	@Override
	public void onDraw(Canvas canvas) {

		C_lift = 60;
		C_right = canvas.getWidth() - 40;
		C_top = 20;
		C_bottle = (canvas.getHeight() - 50);

		// 寻找最大值，确定刻度
		int Max = 10;
		// Max ends as the smallest multiple of ten at or above the largest count, never below 10,
		// so the bar heights never divide by zero; a top count of 23 gives 30.
		for (int i = 0; i < 7; i++) {
			if (DataRestore.week_simplify_Log[i] > Max)
			{
				if((DataRestore.week_simplify_Log[i]%10)==0)
				{
					Max = DataRestore.week_simplify_Log[i];
				}
				else 
					Max = DataRestore.week_simplify_Log[i] + (10 - DataRestore.week_simplify_Log[i] % 10) ;

			}
		}
		Paint paint = new Paint();
        
		paint.setColor(color_Leave);
		paint.setTextSize(18);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawLine(C_lift, C_top, C_lift, C_bottle, paint);
		canvas.drawLine(C_lift, C_bottle, C_right, C_bottle, paint);
		// Each name sits at its column centre, C_lift + w*(k+1) - w/2; Saturday is measured back
		// from C_right instead.
		canvas.drawText(context.getResources().getString(R.string.sunday), 
				C_lift + (C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.monday), C_lift
				+ (C_right - C_lift) / 7*2-(C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.tuesday), C_lift
				+ (C_right - C_lift) / 7*3-(C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.wednesday),
				C_lift + (C_right - C_lift) / 7*4-(C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.thursday),
				C_lift + (C_right - C_lift) / 7*5-(C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.friday), 
				C_lift + (C_right - C_lift) / 7*6-(C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.saturday),
				C_right-(C_right - C_lift) / 7/2 , C_bottle + 30, paint);
		
		paint.setTextSize(16);
		paint.setTextAlign(Paint.Align.RIGHT);
		
		// Max is a multiple of ten, so Max/5 is exact; Max 30 gives inner ticks of 6, 12, 18 and
		// 24.
		int times = Max / 5;
		canvas.drawText("" + Max, C_lift - 10, C_top, paint);
		for (int i = 1; i < 5; i++) {
			canvas.drawText("" + times*i ,
					C_lift - 10, C_top + (C_bottle - C_top) / 5 * (5-i), paint);
		}
		canvas.drawText("0", C_lift - 10, C_bottle, paint);
		canvas.drawText(context.getResources().getString(R.string.times), C_lift -10, C_bottle+30, paint);
		// Bars extend half of a fifteenth of the plot width on each side of the column centre;
		// with a 660-pixel plot that is 22, so Sunday's bar, centred at 60+94-47 = 107, spans 85
		// to 129.
		int bar_h_width = (C_right - C_lift)/15/2;
		paint.setStyle(Paint.Style.FILL);
//		TIME
		Date d = new Date();
	    Calendar mCalendar = Calendar.getInstance();
	    int mDay = mCalendar.get(Calendar.DAY_OF_WEEK);
		int now_seconds = d.getHours()*3600+d.getMinutes()*60+d.getSeconds();
		if(MainActivity.calendar_week_of_year != mCalendar.get(Calendar.WEEK_OF_YEAR))
		{
		}
    	
		// Every day gets a bar; a zero count gives zero height, and a count equal to Max reaches
		// C_top.
		for (int i = 0; i < 7; i++) {
            paint.setColor(color_SleepDeep);
    		canvas.drawRect(C_lift+ (C_right - C_lift) / 7*(i+1)-(C_right - C_lift) / 7/2-bar_h_width,C_bottle-(C_bottle - C_top)*DataRestore.week_simplify_Log[i]/Max, 
    				C_lift+ (C_right - C_lift) / 7*(i+1)-(C_right - C_lift) / 7/2 + bar_h_width, C_bottle, paint);
    		
		}
		super.onDraw(canvas);

	}
}
