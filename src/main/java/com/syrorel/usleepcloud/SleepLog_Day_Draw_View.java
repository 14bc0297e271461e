/*
 * Draws one day of sleep as a pie chart that fills the largest square centered on the canvas. Each
 * onDraw reads the day's light and deep values from DataRestore as percentages, turns them into
 * sweep angles, and gives the rest of the circle to awake. When both sweeps are zero, the whole
 * disc is drawn in one color, chosen by whether any awake time was logged. The geometry fields are
 * recomputed on every draw from the current canvas size.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class SleepLog_Day_Draw_View extends View {
	/*Screen Width**************************************/
	
	private int ScrWidth;
	
	/*Screen Height**************************************/
	
	private int ScrHeight;
	
	int pAngle1 = 90;
	int pAngle2 = 90;
	int pAngle3 = 90;
	int pAngle4 = 90;
	int radius = 0; /*radius**************************************/
	
	int arcLeft = 0;
	int arcTop = 0;
	int arcRight = 0;
	int arcBottom = 0;

	
	public SleepLog_Day_Draw_View(Context context) {
		super(context);
	}
    
    public void onDraw(Canvas canvas) {
    /*Screen size***************************************************************/
	ScrHeight= canvas.getHeight();
	ScrWidth= canvas.getWidth();
    	
	Paint PaintArc = new Paint();
	PaintArc.setColor(Color.rgb(255, 51, 0));
	
	Paint PaintGree = new Paint();
	PaintGree.setColor(Color.rgb(153, 204, 0));
	PaintGree.setStyle(Style.FILL);
	
	Paint PaintBlue = new Paint();
	PaintBlue.setColor(Color.rgb(51,135,255));
	PaintBlue.setStyle(Style.FILL);
	
	Paint PaintOrange = new Paint();
	PaintOrange.setColor(Color.rgb(255,153,51));
	PaintOrange.setStyle(Style.FILL);
	
	Paint PaintGray = new Paint();
	PaintGray.setColor(Color.rgb(112,112,112));
	PaintGray.setStyle(Style.FILL);
    
	Paint PaintBlack = new Paint();
	PaintBlack.setColor(Color.rgb(0,0,0));
	PaintBlack.setStyle(Style.FILL);
	
	Paint leave = new Paint();
	leave.setColor(0X66595757);
	leave.setStyle(Style.FILL);
	
	Paint awake = new Paint();
	awake.setColor(0X80D17C90);
	awake.setStyle(Style.FILL);
	
	Paint light = new Paint();
	light.setColor(0XCDD17C90);
	light.setStyle(Style.FILL);
	
	Paint deep = new Paint();
	deep.setColor(0XFFD17C90);
	deep.setStyle(Style.FILL);
	
	PaintBlack.setTextSize(70);
    /*Anti-Aliasing*********************************************************/
	PaintArc.setAntiAlias(true);
	deep.setAntiAlias(true);
	awake.setAntiAlias(true);
	light.setAntiAlias(true);
	leave.setAntiAlias(true);
	PaintBlack.setAntiAlias(true);
    /**********RecTangle******************************/
	radius = ScrHeight/5;
	
	// arcLeft and arcTop are fields that keep their values from the previous draw, and each branch
	// below sets only one of them, so both are reset first; otherwise a change from landscape to
	// portrait would keep a stale horizontal offset.
	arcLeft = 0;
	arcTop = 0;
    Log.i("debug", "ScrHeight:" + ScrHeight);
    Log.i("debug", "ScrWidth:" + ScrWidth);
	// For a 1080x1920 canvas the else branch gives arcTop = 420, arcRight = 1080 and arcBottom =
	// 1500, a 1080-pixel square centered vertically; a landscape canvas gets a square centered
	// horizontally instead.
	if (ScrWidth >= ScrHeight) {
			arcLeft = (ScrWidth - ScrHeight) / 2;
			arcRight = ScrHeight + arcLeft;
			arcBottom = ScrHeight;
	} else {
			arcTop = (ScrHeight - ScrWidth) / 2;
			arcRight = ScrWidth;
			arcBottom = ScrWidth + arcTop;
	}
	
	RectF arcRect= new RectF(arcLeft,arcTop,arcRight,arcBottom);/*定义一个RectF对象*/
 

	float centerX = ScrWidth / 2;
	float centerY = ScrHeight / 3;
    
    float Multi_x = radius / 2 ;
	
    /*算出饼图一等份的量***************************/

	pAngle1 = DataRestore.log_SleepLight_time*18/5;
	// 18/5 is 360/100, so the stored values are read as percentages of the circle. Multiplying
	// before dividing keeps integer precision: 25 gives 450/5 = 90 degrees and 7 gives 126/5 = 25
	// (truncated).
	pAngle2 = DataRestore.log_SleepDeep_time*18/5;
	// Awake takes whatever is left, so the three slices always sum to 360 degrees.
	pAngle3 = 360-pAngle1-pAngle2;
	

	/********************绘图*************************************************/
	
	if(pAngle1+pAngle2==0){
		// With no light or deep share there are no slices to draw, so a full disc is drawn
		// instead: the awake color if any awake time exists, otherwise the leave color.
		if(DataRestore.log_Awake_time!=0){
			canvas.drawArc(/*设置圆弧的形状和大小的界限*/arcRect, 0, 360,true, /*画笔为awake*/awake); // 起始角度, 经过的角度
		}else{
			canvas.drawArc(/*设置圆弧的形状和大小的界限*/arcRect, 0, 360,true, /*画笔为leave*/leave); // 起始角度, 经过的角度
		}
		
	}else{
		// Android lays arcs clockwise from the 3 o'clock position: light starts at 0, deep starts
		// where light ends, and awake follows both. useCenter true closes each arc into a wedge.
		canvas.drawArc(/*设置圆弧的形状和大小的界限*/arcRect, 0, pAngle1,true, /*画笔为light*/light); // 起始角度, 经过的角度
		canvas.drawArc(/*设置圆弧的形状和大小的界限*/arcRect, pAngle1, pAngle2,true, /*画笔为deep*/deep);
		canvas.drawArc(/*设置圆弧的形状和大小的界限*/arcRect, pAngle1+pAngle2, pAngle3,true, /*画笔为awake*/awake);
	}
    
}
}
