/*
 * Draws a seven-column line chart of the per-day counts in DataRestore.week_breath_Log. Each
 * onDraw call derives the plot bounds from the canvas size, rounds the largest count up to a
 * multiple of ten for the scale, and draws axes, grid and labels. Two passes over the days follow:
 * the first strokes segments joining days that have counts, and the second puts a value label and
 * dot on each such point. Segments bordering a zero day are dashed, and a week without counts
 * shows only a dashed baseline.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.dalrivo.health08.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Weekly line chart of DataRestore.week_breath_Log, index 0 for Sunday through 6 for Saturday,
 * matching the day labels.
 */
public class breath_week_Draw_View extends View {
	/**
	 * onDraw reads only color_SleepDeep, for the line, dashes and dots, and color_Leave, for the
	 * axes, grid and labels.
	 */
	private int color_SleepLight = Color.rgb(51, 135, 255);
	private int color_SleepDeep = 0xffd17c90;
	private int color_Awake = Color.rgb(153, 204, 0);
	private int color_Apnea = Color.rgb(255, 51, 0);
	private int color_Leave = Color.rgb(112, 112, 112);

	private File mSDFile = null;

	/**
	 * Plot-area bounds in pixels, overwritten by each onDraw; the bottom margin holds the day
	 * labels drawn 30 pixels below the axis.
	 */
	private int C_lift;
	private int C_right;
	private int C_top;
	private int C_bottle;

	private ArrayList<String> start_time = new ArrayList<String>();
	private ArrayList<String> end_time = new ArrayList<String>();
	private ArrayList<Integer> status = new ArrayList<Integer>();
	private Context context;
	private int[] day_breath = new int[24];

	public breath_week_Draw_View(Context context) {
		super(context);
		this.context = context;

	}

	@Override
	public void onDraw(Canvas canvas) {

		// Example used below: a 760 by 400 canvas gives x from 60 to 720 and y from 20 to 350, so
		// a day column is 660/7 = 94 pixels after integer division.
		C_lift = 60 ;
		C_right = canvas.getWidth() - 40;
		C_top = 20;
		C_bottle = (canvas.getHeight() - 50);

		// 寻找最大值，确定刻度
		int Max = 10;
		// Max ends as the smallest multiple of ten at or above the largest count, never below 10,
		// which also keeps the later divisions by Max away from zero; counts of 23 then 47 move it
		// to 30 then 50.
		for (int i = 0; i < 7; i++) {
			if (DataRestore.week_breath_Log[i] > Max)
			{
				if((DataRestore.week_breath_Log[i]%10)==0)
				{
					Max = DataRestore.week_breath_Log[i];
				}
				else 
					Max = DataRestore.week_breath_Log[i] + (10 - DataRestore.week_breath_Log[i] % 10) ;

			}
		}
		Paint paint = new Paint();
		Paint linePaint = new Paint();
		Paint dashPaint = new Paint();
		Paint dotPaint = new Paint();
		dotPaint.setColor(color_SleepDeep);
		dotPaint.setStrokeWidth(1);
		linePaint.setColor(color_Leave);
		linePaint.setStrokeWidth(1);
		paint.setColor(color_Leave);
		paint.setStrokeWidth(3);
		paint.setTextSize(18);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawLine(C_lift, C_top, C_lift, C_bottle, paint);
		
		// Grid lines sit on each column's right boundary; the seventh lands at 60+94*7 = 718,
		// short of C_right because the column width was truncated.
		canvas.drawLine(C_lift + (C_right - C_lift) / 7, C_top, C_lift + (C_right - C_lift) / 7, C_bottle, linePaint);
		canvas.drawLine(C_lift + (C_right - C_lift) / 7*2, C_top, C_lift + (C_right - C_lift) / 7*2, C_bottle, linePaint);
		canvas.drawLine(C_lift + (C_right - C_lift) / 7*3, C_top, C_lift + (C_right - C_lift) / 7*3, C_bottle, linePaint);
		canvas.drawLine(C_lift + (C_right - C_lift) / 7*4, C_top, C_lift + (C_right - C_lift) / 7*4, C_bottle, linePaint);
		canvas.drawLine(C_lift + (C_right - C_lift) / 7*5, C_top, C_lift + (C_right - C_lift) / 7*5, C_bottle, linePaint);
		canvas.drawLine(C_lift + (C_right - C_lift) / 7*6, C_top, C_lift + (C_right - C_lift) / 7*6, C_bottle, linePaint);
		canvas.drawLine(C_lift + (C_right - C_lift) / 7*7, C_top, C_lift + (C_right - C_lift) / 7*7, C_bottle, linePaint);
		
		canvas.drawLine(C_lift, C_bottle, C_right, C_bottle, paint);
		// Day names are centred in their columns at C_lift + w*(k+1) - w/2, so Monday sits at 201;
		// Saturday is measured back from C_right instead, giving 673 rather than 671.
		canvas.drawText(context.getResources().getString(R.string.sunday),
				C_lift + (C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.monday), C_lift
				+ (C_right - C_lift) / 7*2-(C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.tuesday), C_lift
				+ (C_right - C_lift) / 7*3-(C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.wednesday), C_lift
				+ (C_right - C_lift) / 7*4-(C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.thursday), C_lift
				+ (C_right - C_lift) / 7*5-(C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.friday), C_lift
				+ (C_right - C_lift) / 7*6-(C_right - C_lift) / 7/2, C_bottle + 30, paint);
		canvas.drawText(context.getResources().getString(R.string.saturday),
				C_right-(C_right - C_lift) / 7/2 , C_bottle + 30, paint);

		paint.setTextSize(16);
		paint.setTextAlign(Paint.Align.RIGHT);
		
		// Max is a multiple of ten, so Max/5 is exact; with Max 30 the inner ticks read 6, 12, 18
		// and 24.
		int times = Max / 5;
		canvas.drawText("" + Max, C_lift - 10, C_top, paint);
		for (int i = 1; i < 5; i++) {
			canvas.drawText("" + times*i ,
					C_lift - 10, C_top + (C_bottle - C_top) / 5 * (5-i), paint);
		}

		canvas.drawText("0", C_lift - 10, C_bottle, paint);
		canvas.drawText(context.getResources().getString(R.string.times), C_lift -10, C_bottle+30, paint);
		int bar_h_width = (C_right - C_lift)/15/2;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color_SleepDeep);
		paint.setStrokeWidth(5);

	
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setColor(color_SleepDeep);
		dashPaint.setStrokeWidth(5);
		dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5}, 1));

		Path line = new Path();	
		Path dashLine = new Path();	
		// startday and endday become the first and last days with a positive count; starty marks
		// the previous plotted point as a column boundary, so its x is C_lift + w*starty and its
		// height comes from day starty-1.
		int startday = -1;
		int endday = 0;
	    int starty = -1;
	    for(int i=0;i<7;i++)
	    {
	    	if(DataRestore.week_breath_Log[i] >0)
	    	{
	    		if(startday == -1)
	    		{
	    			startday = i;
	    		    starty = i;
	    		}
	    		endday =i ;
	    	}
	    }
	    // With no positive count starty stays at -1, so both passes below draw nothing beyond this
	    // baseline.
	    if(startday == -1)
	    {
	    	dashLine.moveTo(C_lift,C_bottle);
	    	dashLine.lineTo((C_lift + (C_right - C_lift) / 7*7),C_bottle);
	    	canvas.drawPath(dashLine, dashPaint);
	    }
	    // Segments touching a day without data are drawn dashed
	    for(int i=0;i<7;i++)
	    {
	    	if(starty == -1)
	    		;
	    	else
	    	{
	    		// The first step draws a horizontal lead-in from the left axis to the first
	    		// plotted day at that day's height, dashed when Sunday is empty, then sets i to
	    		// startday so the loop resumes on the next day.
	    		if(i==0)
		    	{
		    		if(DataRestore.week_breath_Log[0] == 0)
		    		{
		    			// A day's point sits on its column's right boundary with y = C_bottle -
		    			// (C_bottle-C_top)*count/Max; a count of 12 on Max 30 gives 350 -
		    			// 330*12/30 = 218, multiplying first to keep integer precision.
		    			dashLine.moveTo(C_lift,(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[startday]/Max));
				    	dashLine.lineTo((C_lift + (C_right - C_lift) / 7*(startday+1)),
				    			(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[startday]/Max));
				    	// line and dashLine are never reset, so each drawPath re-strokes all earlier
				    	// segments of that path with the same paint.
				    	canvas.drawPath(dashLine, dashPaint);
		    		}
		    		else {
		    		line.moveTo(C_lift,(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[startday]/Max));
			    	line.lineTo((C_lift + (C_right - C_lift) / 7*(startday+1)),
			    			(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[startday]/Max));
			    	canvas.drawPath(line, paint);
		    		}
			    	starty = startday+1;
			    	i=startday;
			    	continue;
		    	}
	    		// The last column extends from the last point to the right edge at endday's
	    		// height; with no value on day 6 this is a dashed flat tail, and with none on day 5
	    		// the segment to day 6 is dashed too. If startday is 6, the jump above ends the loop
	    		// before this runs.
	    		if(i==6)
	    		{
			    	if(DataRestore.week_breath_Log[6] == 0 || DataRestore.week_breath_Log[5] == 0)
			    	{
			    		dashLine.moveTo((C_lift + (C_right - C_lift) / 7*starty),(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[starty-1]/Max));
				    	dashLine.lineTo((C_lift + (C_right - C_lift) / 7*7),(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[endday]/Max));
				    	canvas.drawPath(dashLine, dashPaint);
			    	}
			    	else{
			    		line.moveTo((C_lift + (C_right - C_lift) / 7*starty),(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[starty-1]/Max));
				    	line.lineTo((C_lift + (C_right - C_lift) / 7*7),(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[endday]/Max));
				    	canvas.drawPath(line, paint);
			    	}
	    		continue;
	    		}
	    		// Zero days are skipped without moving starty, so the next plotted day links back
	    		// to the last one with data.
	    		if(DataRestore.week_breath_Log[i] == 0)
	    		{
	    			continue;
	    		}
	    		// Example with counts {0,12,0,30,25,0,0}: a dashed lead-in to Monday, Tuesday
	    		// skipped, a dashed link from Monday to Wednesday here, Wednesday to Thursday
	    		// solid, then a dashed flat tail at Thursday's height.
	    		if(DataRestore.week_breath_Log[i-1] == 0)
		    	{
	    			dashLine.moveTo((C_lift + (C_right - C_lift) / 7*starty),
		    				(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[starty-1]/Max));
		    		dashLine.lineTo((C_lift + (C_right - C_lift) / 7*(i+1)),
		    				(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[i]/Max));
		    		canvas.drawPath(dashLine, dashPaint);
		    		starty = i+1;
		    		continue;
		    	}
	    		line.moveTo((C_lift + (C_right - C_lift) / 7*starty),
	    				(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[starty-1]/Max));
	    		line.lineTo((C_lift + (C_right - C_lift) / 7*(i+1)),
	    				(C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[i]/Max));
	    		canvas.drawPath(line, paint);
	    		starty = i+1;
	    	}
	    }	
	    // Value labels and dots for each day with data
	    for(int i=0;i<7;i++)
	    {
	    	if(starty == -1)
	    		;
	    	else
	    	{
	    		// The label pass mirrors the segment pass: it starts at startday, skips zero days,
	    		// and marks the right edge only when Saturday has its own count, in which case
	    		// endday is 6.
	    		if(i==0)
		    	{
		    		// Labels use linePaint, so they are grey with its default size and alignment,
		    		// starting 10 pixels above the point; dots are 5-pixel-radius circles in
		    		// dotPaint.
		    		canvas.drawText(""+DataRestore.week_breath_Log[startday], (C_lift + (C_right - C_lift) / 7*(startday+1)),( 
	    			C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[startday]/Max-10), linePaint);
			    	canvas.drawCircle((C_lift + (C_right - C_lift) / 7*(startday+1)),( 
			    			C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[startday]/Max), 5, dotPaint);

			    	starty = startday;
			    	i=startday;
			    	continue;
		    	}
	    		if(i==6)
	    		{
			    	if(DataRestore.week_breath_Log[6] != 0)
			    	{
			    		canvas.drawText(""+DataRestore.week_breath_Log[endday], (C_lift + (C_right - C_lift) / 7*7),( 
		    			C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[endday]/Max-10), linePaint);
				    	canvas.drawCircle((C_lift + (C_right - C_lift) / 7*7),( 
				    			C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[endday]/Max), 5, dotPaint);

			    	}
			    	
	    		continue;
	    		}
	    		if(DataRestore.week_breath_Log[i] == 0)
	    		{
	    			continue;
	    		}	    		
	    		canvas.drawText(""+DataRestore.week_breath_Log[i], (C_lift + (C_right - C_lift) / 7*(i+1)),( 
    			C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[i]/Max-10), linePaint);
	    			canvas.drawCircle((C_lift + (C_right - C_lift) / 7*(i+1)),( 
	    			C_bottle - (C_bottle - C_top)*DataRestore.week_breath_Log[i]/Max), 5, dotPaint);		    		
		    		starty = i;
	    	}
	    }	
		super.onDraw(canvas);

	}
}
