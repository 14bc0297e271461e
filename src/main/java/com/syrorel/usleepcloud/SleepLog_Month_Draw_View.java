/*
 * Draws a month of sleep as stacked columns, one per day, against an hours scale. onDraw first
 * takes the vertical scale from DataRestore.length_onbed_month, then draws the axes, day ticks and
 * 3-hour labels. It then parses DataRestore.String_calendar_date to learn how many days the
 * selected month has and stacks deep, light and awake segments for each day. The 3600-based scale
 * arithmetic shows the values are seconds, and every bar height is scaled by the same Max.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.Log;
import android.view.View;

import com.dalrivo.health08.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SleepLog_Month_Draw_View extends View {
	
	private Context context;
	private int C_lift;
	private int C_right;
	private int C_top;
	private int C_bottle;
	
	private int color_SleepLight = 0xcdd17c90;
	private int color_SleepDeep = 0xffd17c90;	
	private int color_Awake = 0x80d17c90;
	private int color_Apnea = Color.rgb(255, 51, 0);
	private int color_Leave = 0x66595757;
	
	public SleepLog_Month_Draw_View(Context context) {
		super(context);
		this.context = context;
	}
	
    
	public void onDraw(Canvas canvas) {
    	// The scale never goes below 10800 seconds (3 hours) and grows to the longest on-bed time
    	// among the month_days entries.
    	int Max = 10800;
		C_lift = 60;
		C_right = canvas.getWidth() - 40; 
		C_top = 20; 
		C_bottle = canvas.getHeight() - 50;
		
				
		for(int i = 0; i < DataRestore.month_days ; i++){
			if(DataRestore.length_onbed_month[i] > Max ){
				Max = DataRestore.length_onbed_month[i];
			}
		}
		
		 Log.i("debug", "Max:" + Max);
		
		Paint paint = new Paint();
		paint.setColor(color_Leave);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Ssize));     
		paint.setTextAlign(Paint.Align.CENTER);
		
        canvas.drawLine(C_lift, C_top, C_lift, C_bottle, paint);   // 画直线 
        canvas.drawLine(C_lift, C_bottle, C_right, C_bottle, paint);   // 画直线 
        
        // The x span is split into 31 equal integer columns, and shift is half a column so labels
        // land on column centers. Example: a width of 1000 gives a span of 900, columns of 29 and
        // a shift of 14, so "5" sits at 60 + 145 - 14 = 191, the middle of column 5 (176 to 205).
        int shift =(C_right - C_lift)/31/2;
        
        canvas.drawText("1", C_lift + (C_right - C_lift)/31*1 - shift, C_bottle + 30, paint);
        canvas.drawText("5", C_lift + (C_right - C_lift)/31*5 - shift, C_bottle + 30, paint);
        canvas.drawText("10", C_lift + (C_right - C_lift)/31*10 - shift, C_bottle + 30, paint);
        canvas.drawText("15", C_lift + (C_right - C_lift)/31*15 - shift, C_bottle + 30, paint);
        canvas.drawText("20", C_lift + (C_right - C_lift)/31*20 - shift, C_bottle + 30, paint);
        canvas.drawText("25", C_lift + (C_right - C_lift)/31*25 - shift, C_bottle + 30, paint);
        canvas.drawText("30", C_lift + (C_right - C_lift)/31*30 - shift, C_bottle + 30, paint);
        
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Ssize));     
		paint.setTextAlign(Paint.Align.RIGHT);
		
		// hours_number counts the whole 3-hour steps in Max. Because the remainder is added back,
		// the loop's y equals C_bottle - plotHeight * i / double_hours_number, so each label sits
		// at its true height. Example: Max 32400 gives 3 steps, and "3h" lands two-thirds of the
		// way down from C_top.
		int hours_number = Max/(3600*3);
    	double double_hours_number = Max/(3600 * 3.0);
    	double hours_number_remainder = Max%(3600*3);
    	
    	// With a single step, the "3h" label is pinned to the top of the axis.
    	if(hours_number == 1){
			canvas.drawText("3h", C_lift - 10, C_top, paint);   
		}else{
			 for(int i = 1; i <= hours_number; i++){			 
					 canvas.drawText((i*3) + "h", C_lift - 10, (float) (C_top + ((C_bottle - C_top)/double_hours_number) * (hours_number - i + hours_number_remainder/(3600 * 3.0))), paint);  
			 }
		} 
        canvas.drawText("0h", C_lift - 10, C_bottle, paint); 
        

		 
		 	paint.setStyle(Style.FILL);
		    	
			Calendar nowCalendar = Calendar.getInstance();
			int now_year = nowCalendar.get(Calendar.YEAR);
			int now_month = nowCalendar.get(Calendar.MONTH);
			int now_day = nowCalendar.get(Calendar.DAY_OF_MONTH);
			int now_hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
			int now_minute = nowCalendar.get(Calendar.MINUTE);
			int now_second = nowCalendar.get(Calendar.SECOND);
			int secondsOfDay = now_hour*3600 + now_minute*60 + now_second;
			
			Date selectedDate = new Date();
			try{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// If parsing fails, the stack trace is printed and selectedDate keeps the current
				// date, so the current month's length is used.
				selectedDate = sdf.parse(DataRestore.String_calendar_date);
				 
			}catch(ParseException e){
				e.printStackTrace();
			}
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(selectedDate);
			int D_temp_day = calendar.get(Calendar.DAY_OF_MONTH);
			// Columns are drawn only for the selected month's real day count, out of the 31 laid
			// out on the axis.
			int D_temp_max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
			
		    for(int i  = 1 ; i <  D_temp_max + 1 ;i++ ){
		    		paint.setColor(color_SleepDeep);
		    		// Segments stack upward from the axis: deep first, then light on top of it,
		    		// with its edge held in height_temp, then awake. Each height is plotHeight *
		    		// seconds / Max in integer math, for example 500 * 10800 / 32400 = 166 pixels.
		    		canvas.drawRect(C_lift +  (C_right - C_lift)/31 * (i - 1),C_bottle - ((C_bottle - C_top)*(DataRestore.length_SleepDeep_month[i-1]) / Max), 
					   				C_lift + (C_right - C_lift)/31 * i, C_bottle,paint); 
				    int height_temp = C_bottle - ((C_bottle - C_top)*(DataRestore.length_SleepDeep_month[i-1]) / Max);
				    paint.setColor(color_SleepLight);
				    canvas.drawRect(C_lift +  (C_right - C_lift)/31 * (i - 1),height_temp - (((C_bottle - C_top)*(DataRestore.length_SleepLight_month[i-1]) / Max)), 
									C_lift + (C_right - C_lift)/31 * i, height_temp,paint); 
				    height_temp = height_temp - (((C_bottle - C_top)*(DataRestore.length_SleepLight_month[i-1]) / Max));
				    paint.setColor(color_Awake);
				    canvas.drawRect(C_lift +  (C_right - C_lift)/31 * (i - 1),height_temp - (((C_bottle - C_top)*(DataRestore.length_Awake_month[i-1]) / Max)), 
									C_lift + (C_right - C_lift)/31 * i, height_temp,paint);
		    		
		    }
	        
	        paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(color_Leave);
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Ssize));
			// (C_bottle - C_top)/24*6 is a quarter of the plot height in whole 24ths; for example
			// 500/24 = 20, and 20 * 6 = 120. The text baseline sits that far above the axis, then
			// 30 pixels lower.
			canvas.drawText(getResources().getString(R.string.recommendation_sleep_time_6_9_hours), C_lift + (C_right - C_lift)/2, C_bottle - (C_bottle - C_top)/24 * 6 + 30, paint);	
		    super.onDraw(canvas);
		}
}
