/*
 * Renders one day of breath counts straight from the static DataRestore.day_breath_Log array on
 * every draw, so the chart shows whatever the array holds at that moment. onDraw sets the plot
 * bounds from the canvas size, derives a y ceiling from the data, and draws the axes, grid and
 * labels. It then walks the 24 hours twice: first it strokes segments between nonzero hours, then
 * it marks each nonzero hour with a dot and its value. Both walks depend on start_point,
 * first_breath and last_breath from the scan before them, so that scan must come first.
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
 * Draws one day's hourly breath counts from DataRestore.day_breath_Log as a line chart on a
 * 24-slot x axis. Hour i is plotted at the right edge of slot i, x = C_lift + slot*(i+1).
 */
public class breath_day_Draw_View extends View {

    private int color_SleepLight = Color.rgb(51, 135, 255);  // 浅睡 蓝色
    private int color_SleepDeep = 0xffd17c90; // 深睡
    private int color_Awake = Color.rgb(153, 204, 0); // 醒
    private int color_Apnea = Color.rgb(0xff, 0x33, 0x00);  // 打鼾
    private int color_Leave = Color.rgb(112, 112, 112);  // 灰色
    /**
     * Used here only to read the R.string.times label.
     */
    private  Context context;

    // matrix | clip | has-alpha | full-color | clip-to-layer save flags
    private static final int LAYER_FLAGS = 31;

    /**
     * Plot bounds in pixels, reset at the start of each onDraw from the canvas size; they are 0
     * before the first draw.
     */
    private int C_lift ;  // 坐标系左边界
    private int C_right ;
    private int C_top ;
    private int C_bottle ;
    private File mSDFile=null;


    public breath_day_Draw_View(Context context) {
        super(context);
        this.context = context;
    }

    private ArrayList<String> start_time = new ArrayList<String>();  // 每一段睡眠的开始时间
    private ArrayList<String> end_time = new ArrayList<String>();  //  每一段睡眠的结束时间
    private ArrayList<Integer> status= new ArrayList<Integer>();  // 每一段睡眠的状态
    private int[] day_breath = new int[24];

    @Override
    public void onDraw(Canvas canvas) {

        // A 1000 by 300 canvas gives a plot from x 60 to 960 and y 20 to 250, leaving margins for
        // the y labels on the left and the hour labels below.
        C_lift = 60;  // lift
        C_right = canvas.getWidth() - 40;  // right
        C_top = 20;  // top
        C_bottle = canvas.getHeight()-50; // bottle
        // Max starts at 10, and each larger hourly value raises it to that value's next multiple
        // of 10: a peak of 23 gives 23 + (10 - 3) = 30, and a peak of 40 stays 40. Max is
        // therefore a nonzero multiple of 10, so the later divisions by Max never divide by zero
        // and Max / 5 is whole.
        int Max = 10; // y轴最大值
        for (int i = 0; i < 24; i ++) {
            if (DataRestore.day_breath_Log[i] > Max ) {
                if (DataRestore.day_breath_Log[i] % 10 == 0) {
                    Max = DataRestore.day_breath_Log[i];
                } else {
                    Max = DataRestore.day_breath_Log[i] + (10 - DataRestore.day_breath_Log[i] % 10);
                }
            }
        }

        Paint mPaint = new Paint();  // 字体画笔
        Paint linePaint = new Paint();  // 标尺画笔
        Paint dashPaint = new Paint();  // dashLine 割线画笔
        Paint dotPaint = new Paint();  // 圆点画笔
        dotPaint.setColor(color_SleepDeep);
        dotPaint.setStrokeWidth((float) 1); //设置线宽
        linePaint.setColor(color_Leave);
        linePaint.setStrokeWidth((float) 1); //设置线宽
        mPaint.setColor(color_Leave);
        mPaint.setStrokeWidth((float) 3); //设置线宽
        mPaint.setTextSize(18);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // Half a slot, truncated twice: a 900 px plot gives 900 / 24 = 37, then 18.
        final int offset_x = (C_right-C_lift)/24/2;  // 绘制文字时向左偏移，增加在中间的感觉

        // Y轴
        canvas.drawLine(C_lift, C_top, C_lift, C_bottle,mPaint); // y轴
        // X轴

         // 每3小时一根割线
        canvas.drawLine(C_lift + (C_right - C_lift) / 24 * 3, C_top, C_lift + (C_right - C_lift) / 24 * 3, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 24 * 6, C_top, C_lift + (C_right - C_lift) / 24 * 6, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 24 * 9, C_top, C_lift + (C_right - C_lift) / 24 * 9, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 24 * 12, C_top, C_lift + (C_right - C_lift) / 24 * 12, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 24 * 15, C_top, C_lift + (C_right - C_lift) / 24 * 15, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 24 * 18, C_top, C_lift + (C_right - C_lift) / 24 * 18, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 24 * 21, C_top, C_lift + (C_right - C_lift) / 24 * 21, C_bottle, linePaint);
        // Slot width is truncated before multiplying, so this last grid line sits at 60 + 37 * 24
        // = 948 for a 900 px plot, short of C_right at 960 where the x axis ends.
        canvas.drawLine(C_lift + (C_right - C_lift) / 24 * 24, C_top, C_lift + (C_right - C_lift) / 24 * 24, C_bottle, linePaint);

        canvas.drawLine(C_lift, C_bottle, C_right, C_bottle, mPaint); // x轴
        // Label k is drawn half a slot left of hour k's point at slot k + 1, so "0" lands at 60 +
        // 37 - 18 = 79; only "24" is pinned to C_right.
        canvas.drawText("0", C_lift + (C_right - C_lift) / 24 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("3", C_lift + (C_right - C_lift) / 24 * 4 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("6", C_lift + (C_right - C_lift)/24 * 7 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("9", C_lift + (C_right - C_lift)/24 * 10 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("12", C_lift + (C_right - C_lift) / 24 * 13 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("15", C_lift + (C_right - C_lift) / 24 * 16 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("18", C_lift + (C_right - C_lift) / 24 * 19 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("21", C_lift + (C_right - C_lift) / 24 * 22 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("24", C_right, C_bottle + 30, mPaint);

        mPaint.setTextSize(16);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // Tick i * div is drawn (5 - i) fifths of the plot height below C_top, so with Max 30 the
        // labels 6, 12, 18 and 24 rise evenly between 0 at C_bottle and 30 at C_top.
        int div = Max / 5;
        canvas.drawText(Max+"", C_lift - 10, C_top , mPaint);
        for (int i = 1; i <5 ; i ++) {
            canvas.drawText(i*div+"", C_lift - 10
                    , C_top + (C_bottle - C_top) / 5 * (5-i),
                    mPaint);
        }
        canvas.drawText("0", C_lift - 10, C_bottle, mPaint);
        canvas.drawText( context.getResources().getString(R.string.times), C_lift - 10, C_bottle + 30, mPaint);

        final int DOT_LEN = (C_right - C_lift) / 15 / 2;  // 虚线步长
        // From here mPaint is reused as the thick solid stroke; dashPaint gets the same color and
        // width plus a dash effect for segments that bridge empty hours.
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color_SleepDeep);
        mPaint.setStrokeWidth(5);  // 设置画笔粗细

        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(color_SleepDeep);
        dashPaint.setStrokeWidth(5);  // 设置画笔粗细
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, }, 1)); // 设置虚线间隔

        // line collects solid segments and dashLine dashed ones. Neither is reset, so each drawPath
        // also repaints every segment added to that path before.
        Path line = new Path();
        Path dashLine = new Path();

        // start_point is the x slot of the latest plotted point, so that point's value is at index
        // start_point - 1. It stays -1 only when every hour is zero, which turns both walks into
        // no-ops.
        int start_point = -1;
        int first_breath = -1; // 第一个有呼吸记录的点
        int last_breath = 0; // 最后一个有呼吸的点
        // Only positive values count: hours 0 to 3 holding 0, 12, 0, 15, with the rest zero, give
        // first_breath 1 and last_breath 3.
        for (int i = 0; i < 24; i ++) { // 求第一条线开始的位置
            if (DataRestore.day_breath_Log[i] > 0) { // 有记录
                if (first_breath == -1) { // 是第一条线
                    start_point = first_breath = i;
                }
                last_breath = i;
            }
        }
        // This dashed baseline ends at slot 24, not at C_right.
        if (first_breath == -1) { // 没有记录，只画虚线基线
            dashLine.moveTo((float)C_lift,(float)C_bottle);
            dashLine.lineTo((float)(C_lift+(C_right-C_lift)/24*24), (float) (C_bottle));
            canvas.drawPath(dashLine,dashPaint); // 绘制
        }

        // Zero hours are skipped rather than plotted, so a run of them becomes one dashed segment
        // between the nonzero hours around it: 12 at hour 2 and 15 at hour 5 give a dashed line
        // from slot 3 to slot 6.
        for (int i = 0; i < 24; i ++) { // 绘制进行
            if (start_point != -1) {
                if (i == 0) { // 第一个
                    // Lead-in from the y axis to the first point, flat at the first value's
                    // height. It is dashed when hour 0 is empty.
                    if (DataRestore.day_breath_Log[0] == 0) {
                        // Heights use integer math before the cast: with plot height 230, Max 30
                        // and a value of 15, y = 250 - 230 * 15 / 30 = 135.
                        dashLine.moveTo((float)C_lift,
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[first_breath] / Max));
                        dashLine.lineTo((float)(C_lift+(C_right-C_lift)/24*(first_breath+1)),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[first_breath] / Max));
                        canvas.drawPath(dashLine,dashPaint); // 绘制
                    } else {
                        line.moveTo((float)C_lift,
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[first_breath] / Max));
                        line.lineTo((float)(C_lift+(C_right-C_lift)/24*(first_breath+1)),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[first_breath] / Max));
                        canvas.drawPath(line, mPaint); // 绘制
                    }
                    // Setting i to first_breath makes the loop's i++ resume after the first point,
                    // whose slot start_point now holds; if that point is hour 23, the loop ends
                    // with no tail.
                    start_point = first_breath + 1;
                    i = first_breath;
                } else if (i == 23) {
                    if (DataRestore.day_breath_Log[23] == 0 || DataRestore.day_breath_Log[22] == 0) {
                        dashLine.moveTo((float)(C_lift+(C_right-C_lift)/24*start_point),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[start_point-1] / Max));
                        dashLine.lineTo((float)(C_lift+(C_right-C_lift)/24*24),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[last_breath] / Max));
                        canvas.drawPath(dashLine,dashPaint); // 绘制
                    } else {
                        line.moveTo((float)(C_lift+(C_right-C_lift)/24*start_point),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[start_point-1] / Max));
                        line.lineTo((float)(C_lift+(C_right-C_lift)/24*24),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[last_breath] / Max));
                        canvas.drawPath(line, mPaint); // 绘制
                    }
                } else {  // 正常情况
                    if (DataRestore.day_breath_Log[i] != 0) { // 有点
                        if (DataRestore.day_breath_Log[i-1] == 0) { // 和上一条线断开
                            dashLine.moveTo((float) (C_lift + (C_right - C_lift) / 24 * (start_point)),
                                    (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[start_point - 1] / Max));
                            dashLine.lineTo((float) (C_lift + (C_right - C_lift) / 24 * (i + 1)),
                                    (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[i] / Max));
                            canvas.drawPath(dashLine, dashPaint); // 绘制
                        } else {  // 和上一条线连在一起
                            line.moveTo((float) (C_lift + (C_right - C_lift) / 24 * (start_point)),
                                    (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[start_point - 1] / Max));
                            line.lineTo((float) (C_lift + (C_right - C_lift) / 24 * (i + 1)),
                                    (float) (C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[i] / Max));
                            canvas.drawPath(line, mPaint); // 绘制

                        }
                        // start_point moves only on nonzero hours, which keeps the next segment
                        // anchored at the last real point across any zeros.
                        start_point = i+1;
                    }
                }
            }
        }

        // 绘制顶点坐标
        for (int i = 0; i < 24; i ++) {
            // start_point is -1 here only when no hour has data, so this check just skips marking
            // an empty day.
            if (start_point != -1) {
                if (i == 0) { // 第一个
                    // Values sit 10 px above their dot in linePaint, which sets no text size or
                    // alignment of its own.
                    canvas.drawText(DataRestore.day_breath_Log[first_breath] + "",
                            C_lift + (C_right - C_lift) / 24 * (first_breath + 1),
                            C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[first_breath] / Max - 10,
                            linePaint);
                    canvas.drawCircle(
                            C_lift + (C_right - C_lift) / 24 * (first_breath + 1),
                            C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[first_breath] / Max,
                            5, dotPaint); // 小圆点
                    start_point = first_breath + 1;
                    // This is the same jump as in the first walk, so the first point is marked
                    // once here and never again below.
                    i = first_breath;
                } else if (i == 23) { // 最后一个也有
                    // Hour 23 is marked only when it has a value; last_breath is then 23, matching
                    // the end of the tail segment.
                    if (DataRestore.day_breath_Log[23] != 0) {
                        canvas.drawText(DataRestore.day_breath_Log[last_breath] + "",
                                C_lift + (C_right - C_lift) / 24 * 24,
                                C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[last_breath] / Max - 10,
                                linePaint);
                        canvas.drawCircle(
                                C_lift + (C_right - C_lift) / 24 * 24,
                                C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[last_breath] / Max,
                                5, dotPaint); // 小圆点
                    }
                } else {  // 正常情况
                    if (DataRestore.day_breath_Log[i] != 0) { // 有点
                        canvas.drawText(DataRestore.day_breath_Log[i] + "",
                                C_lift + (C_right - C_lift) / 24 * (i+1),
                                C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[i] / Max - 10,
                                linePaint);
                        canvas.drawCircle(
                                C_lift + (C_right - C_lift) / 24 * (i+1),
                                C_bottle - (C_bottle - C_top) * DataRestore.day_breath_Log[i] / Max,
                                5, dotPaint); // 小圆点
                        start_point = i+1;
                    }
                }
            }
        }

        super.onDraw(canvas);
    }
}
