/*
 * Draws the current week's sleep as seven stacked bars, Sunday first, against the same 3-hour
 * scale as the monthly chart. onDraw raises the scale to the longest DataRestore.length_onbed_week
 * value, then draws the axes, localized day names and hour labels. It then stacks deep, light and
 * awake segments for each index 0 to 6 of the DataRestore weekly arrays. All layout values are
 * recomputed from the canvas size on each draw.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Environment;
import android.view.View;

import com.dalrivo.health08.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SleepLog_Week_Draw_View extends View {
	private int C_lift;
	private int C_right;
	private int C_top;
	private int C_bottle;
	
	private int color_SleepLight = 0xcdd17c90;
	private int color_SleepDeep = 0xffd17c90;	
	private int color_Awake = 0x80d17c90;
	private int color_Apnea = Color.rgb(255, 51, 0);
	private int color_Leave = 0x66595757;
	
	private File mSDFile = null;
	private Context context;
	private ArrayList<String> start_time = new ArrayList<String>();
	private ArrayList<String> end_time = new ArrayList<String>();
	private ArrayList<Integer> status = new ArrayList<Integer>();
	private int[] length_awake_week = new int[7];
	private int[] status_sleeplight = new int[7];
	private int[] status_sleepdeep = new int[7];
	
	/**
	 * Keeps the context for looking up localized day names and records the external storage
	 * directory in mSDFile.
	 */
	public SleepLog_Week_Draw_View(Context context) {
		super(context);
		this.context = context;
		mSDFile = Environment.getExternalStorageDirectory();
	
		
	}
	
	public void onDraw(Canvas canvas) {
				
		C_lift = 60;
		C_right = canvas.getWidth() - 40;
		C_top = 20;
		C_bottle = canvas.getHeight() - 50;
		
		
		// Starts at 10800 seconds (3 hours) so the scale has at least one step, then grows to the
		// longest on-bed time of the seven days.
		int Max = 10800;
				
		for(int i = 0; i < 7 ; i++){
			if(DataRestore.length_onbed_week[i] > Max){
				Max = DataRestore.length_onbed_week[i];
			}
		}

		Paint paint = new Paint();
		paint.setColor(color_Leave);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Ssize));     
		paint.setTextAlign(Paint.Align.CENTER);
		
        canvas.drawLine(C_lift, C_top, C_lift, C_bottle, paint);   // 画直线 
        canvas.drawLine(C_lift, C_bottle, C_right, C_bottle, paint);   // 画直线 
        
        // The span is split into seven integer columns, and shift is half a column, so each label
        // is centered in its day's column. Sunday uses C_lift + shift and Saturday uses C_right -
        // shift, the two outer column centers.
        int shift =(C_right - C_lift)/7/2;
        
        canvas.drawText(context.getResources().getString(R.string.sunday), C_lift + shift , C_bottle + 30, paint);
        canvas.drawText(context.getResources().getString(R.string.monday), C_lift + (C_right - C_lift)/7*2 - shift, C_bottle + 30, paint);
        canvas.drawText(context.getResources().getString(R.string.tuesday), C_lift + (C_right - C_lift)/7*3 - shift, C_bottle + 30, paint);
        canvas.drawText(context.getResources().getString(R.string.wednesday), C_lift + (C_right - C_lift)/7*4 - shift, C_bottle + 30, paint);
        canvas.drawText(context.getResources().getString(R.string.thursday), C_lift + (C_right - C_lift)/7*5 - shift, C_bottle + 30, paint);
        canvas.drawText(context.getResources().getString(R.string.friday), C_lift + (C_right - C_lift)/7*6 - shift, C_bottle + 30, paint);
        canvas.drawText(context.getResources().getString(R.string.saturday), C_right - shift, C_bottle + 30, paint);
        
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Ssize));     
		paint.setTextAlign(Paint.Align.RIGHT);

		
		// Uses the same scale as the monthly chart: label i is placed at C_bottle - plotHeight * i
		// / double_hours_number. For example, Max 21600 puts "3h" halfway up and "6h" at C_top.
		int hours_number = Max/(3600*3);
    	double double_hours_number = Max/(3600 * 3.0);
    	double hours_number_remainder = Max%(3600*3);
    	
    	if(hours_number == 1){
			canvas.drawText("3h", C_lift - 10, C_top, paint);   
		}else{
			 for(int i = 1; i <= hours_number; i++){			 
					 canvas.drawText((i*3) + "h", C_lift - 10, (float) (C_top + ((C_bottle - C_top)/double_hours_number) * (hours_number - i + hours_number_remainder/(3600 * 3.0))), paint);  
			 }
		} 
        canvas.drawText("0h", C_lift - 10, C_bottle, paint); 
        
        // Each bar is about one fifteenth of the span wide and centered on its column. With a span
        // of 900, columns are 128, shift is 64 and the half-width is 30, so day 0 runs from 94 to
        // 154.
        int bar_h_width = (C_right - C_lift)/15/2 ;
        
        paint.setStyle(Style.FILL);
	    	
		Date now = new Date();
		
		Calendar mCalendar = Calendar.getInstance();
		int D_today = mCalendar.get(Calendar.DAY_OF_WEEK);
		int now_hour = now.getHours();
		int now_minute =now.getMinutes();
		int now_second = now.getSeconds();
		int secondsOfDay = now_hour*3600 + now_minute*60 + now_second;
		
		if(MainActivity.calendar_week_of_year != mCalendar.get(Calendar.WEEK_OF_YEAR)){
			
		}
		
		for(int i = 0 ; i < 7 ;i++){
			
			// Deep sits at the base, light is stacked on its top edge (tracked by height_temp),
			// and awake goes on top. Heights are plotHeight * seconds / Max with integer division,
			// so each segment is truncated to whole pixels.
			paint.setColor(color_SleepDeep);
    		canvas.drawRect(C_lift + (C_right - C_lift)/7 * (i+1)-shift - bar_h_width, C_bottle - ((C_bottle - C_top)*DataRestore.length_SleepDeep_week[i] / Max),
		   					C_lift + (C_right - C_lift)/7 * (i+1)-shift + bar_h_width, C_bottle,paint); 
		    int height_temp = C_bottle - ((C_bottle - C_top)*DataRestore.length_SleepDeep_week[i] / Max);
		    paint.setColor(color_SleepLight);
		    canvas.drawRect(C_lift + (C_right - C_lift)/7 * (i+1)-shift - bar_h_width,height_temp - (((C_bottle - C_top)*DataRestore.length_SleepLight_week[i] / Max)), 
					   		C_lift + (C_right - C_lift)/7 * (i+1)-shift + bar_h_width, height_temp,paint); 
		    height_temp = height_temp - (((C_bottle - C_top)*DataRestore.length_SleepLight_week[i]/ Max));
		    paint.setColor(color_Awake);
		    canvas.drawRect(C_lift + (C_right - C_lift)/7 * (i+1)-shift - bar_h_width,height_temp - (((C_bottle - C_top)*DataRestore.length_Awake_week[i] / Max)), 
					  		C_lift + (C_right - C_lift)/7 *(i+1)-shift + bar_h_width, height_temp,paint);
		}
    	   			 
    
        
        paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(color_Leave);
		 paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Ssize));   
		// The recommendation text is centered horizontally. Its baseline sits a quarter of the
		// plot height (counted in whole 24ths) above the axis, then 30 pixels lower.
		canvas.drawText(getResources().getString(R.string.recommendation_sleep_time_6_9_hours), C_lift + (C_right - C_lift)/2, C_bottle - (C_bottle - C_top)/24 * 6 + 30, paint);
		super.onDraw(canvas);
	}
}
