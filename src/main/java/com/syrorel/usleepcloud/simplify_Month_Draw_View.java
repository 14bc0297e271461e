/*
 * Draws a bar chart of daily counts from DataRestore.month_simplify_Log for the month of the date
 * in DataRestore.String_calendar_date. Each onDraw call sets the plot bounds from the canvas size,
 * rounds the largest count up to a multiple of ten for the scale, draws axes with day and count
 * labels, then fills one bar per day of that month. The width is cut into 32 slots; slot 0 stays
 * empty and day d fills slot d.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dalrivo.health08.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Monthly bar chart of DataRestore.month_simplify_Log, where index 0 holds day 1.
 */
public class simplify_Month_Draw_View extends View {
	private int color_SleepLight = Color.rgb(51, 135, 255);
	private int color_SleepDeep = 0xffd17c90;
	private int color_Awake = Color.rgb(153, 204, 0);
	private int color_Apnea = Color.rgb(255, 51, 0);
	private int color_Leave = Color.rgb(112, 112, 112);

	
	/**
	 * Plot-area bounds in pixels, set again from the canvas size at the start of every onDraw.
	 */
	private int C_lift;
	private int C_right;
	private int C_top;
	private int C_bottle;

	private Context context;

	public simplify_Month_Draw_View(Context context) {
		super(context);
		this.context = context;

	}

	@Override
	public void onDraw(Canvas canvas) {

		C_lift = 60;
		C_right = canvas.getWidth() - 40;
		C_top = 20;
		C_bottle = (canvas.getHeight() - 50);

		// 寻找最大值，确定刻度
		int Max = 10;
		// Scans the first DataRestore.month_days counts; Max ends as the smallest multiple of ten
		// at or above the largest of them, never below 10.
		for (int i = 0; i < DataRestore.month_days; i++) {
			if (DataRestore.month_simplify_Log[i] > Max)
			{
				if((DataRestore.month_simplify_Log[i]%10)==0)
				{
					Max = DataRestore.month_simplify_Log[i];
				}
				else 
					Max = DataRestore.month_simplify_Log[i] + (10 - DataRestore.month_simplify_Log[i] % 10) ;

			}
		}
		Paint paint = new Paint();
        
		paint.setColor(color_Leave);
		paint.setTextSize(18);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawLine(C_lift, C_top, C_lift, C_bottle, paint);
		canvas.drawLine(C_lift, C_bottle, C_right, C_bottle, paint);
		
		// Labels are centred in their slots: with a 660-pixel plot a slot is 660/32 = 20, so "1"
		// lands at 60+40-10 = 90, the middle of day 1's bar.
		canvas.drawText("1",
				C_lift + (C_right - C_lift) / 32*2-(C_right - C_lift) / 32/2, C_bottle + 30, paint);
		canvas.drawText("5",
				C_lift + (C_right - C_lift) / 32*6-(C_right - C_lift) / 32/2, C_bottle + 30, paint);
		canvas.drawText("10", 
				C_lift + (C_right - C_lift) / 32*11-(C_right - C_lift) / 32/2, C_bottle + 30, paint);
		canvas.drawText("15", 
				C_lift + (C_right - C_lift) / 32*16-(C_right - C_lift) / 32/2, C_bottle + 30, paint);
		canvas.drawText("20", 
				C_lift + (C_right - C_lift) / 32*21-(C_right - C_lift) / 32/2, C_bottle + 30, paint);
		canvas.drawText("25", 
				C_lift + (C_right - C_lift) / 32*26-(C_right - C_lift) / 32/2, C_bottle + 30, paint);
		canvas.drawText("30",
				C_lift + (C_right - C_lift) / 32*31-(C_right - C_lift) / 32/2, C_bottle + 30, paint);

		paint.setTextSize(16);
		paint.setTextAlign(Paint.Align.RIGHT);
		
		// Max is a multiple of ten, so Max/5 is exact and the inner ticks read Max/5 up to
		// 4*Max/5.
		int times = Max / 5;
		canvas.drawText("" + Max, C_lift - 10, C_top, paint);
		for (int i = 1; i < 5; i++) {
			canvas.drawText("" + times*i ,
					C_lift - 10, C_top + (C_bottle - C_top) / 5 * (5-i), paint);
		}

		canvas.drawText("0", C_lift - 10, C_bottle, paint);
		canvas.drawText(context.getResources().getString(R.string.times), C_lift -10, C_bottle+30, paint);
		paint.setStyle(Paint.Style.FILL);

    	Calendar c = Calendar.getInstance();
        int now_year = c.get(Calendar.YEAR);
        
        // 注意0-11
        int now_month = c.get(Calendar.MONTH) + 1;
        int now_day = c.get(Calendar.DAY_OF_MONTH);
        int now_hour = c.get(Calendar.HOUR_OF_DAY);
        int now_minute = c.get(Calendar.MINUTE);
        int now_second = c.get(Calendar.SECOND);
        int now_seconds = now_hour*3600+now_minute*60+now_second;
  
        Date selected_date = new Date();
        SimpleDateFormat sdf;
        
        // On a parse failure selected_date keeps its initial value, the current time, so the bar count
        // falls back to the current month's length.
        try { 
        	sdf = new SimpleDateFormat("yyyyMMdd");
            selected_date =  sdf.parse(DataRestore.String_calendar_date); 
        } catch (ParseException e) {
            e.printStackTrace(); 
        }	
        Calendar selected_cal = Calendar.getInstance();
        selected_cal.setTime(selected_date);
        int D_temp = selected_cal.get(Calendar.DAY_OF_MONTH);
        // The selected month's length, 28 to 31, sets how many bars are drawn, so
        // month_simplify_Log must hold at least that many entries.
        int D_temp_max = selected_cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// In the example day i fills from C_lift + 20*i to C_lift + 20*(i+1), so day 31 ends at
		// 700, and its height is (C_bottle-C_top)*count/Max.
		for (int i = 1; i <D_temp_max+1 ; i++) {
            paint.setColor(color_SleepDeep);
    		canvas.drawRect(C_lift+ (C_right - C_lift) / 32*(i),C_bottle-(C_bottle - C_top)*DataRestore.month_simplify_Log[i-1]/Max, 
    				C_lift+ (C_right - C_lift) / 32*(i+1), C_bottle, paint);
    		
		}
		super.onDraw(canvas);

	}
}
