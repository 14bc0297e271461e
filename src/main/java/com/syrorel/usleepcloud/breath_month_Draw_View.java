/*
 * Renders a month of daily breath counts straight from static DataRestore fields on every draw.
 * onDraw sets the plot bounds from the canvas size, derives a y ceiling from the data, and draws
 * the axes, grid lines every five slots and labels. It then walks the entries twice: first it
 * strokes segments between nonzero days, then it marks each nonzero day with a dot and its value.
 * Both walks depend on start_point, first_breath and last_breath from the scan before them, so
 * that scan must come first.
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
 * Draws a month's daily breath counts from DataRestore.month_breath_Log on a fixed 31-slot x axis.
 * Entries 0..month_days are read, entry i at slot i+1.
 */
public class breath_month_Draw_View extends View {

    private int color_SleepLight = Color.rgb(51, 135, 255);  // 浅睡 蓝色
    private int color_SleepDeep = 0xffd17c90; // 深睡
    private int color_Awake = Color.rgb(153, 204, 0); // 醒
    private int color_Apnea = Color.rgb(0xff, 0x33, 0x00);  // 打鼾
    private int color_Leave = Color.rgb(112, 112, 112);  // 灰色

    /**
     * Plot bounds in pixels, reset at the start of each onDraw; they are 0 before the first draw.
     */
    private int C_lift ;  // 坐标系左边界
    private int C_right ;
    private int C_top ;
    private int C_bottle ;
    /**
     * Used here only to read the R.string.times label.
     */
    private Context context;

    private File mSDFile=null;

    public breath_month_Draw_View(Context context) {
        super(context);
        this.context = context;
    }

    private ArrayList<String> start_time = new ArrayList<String>();  // 每一段睡眠的开始时间
    private ArrayList<String> end_time = new ArrayList<String>();  //  每一段睡眠的结束时间
    private ArrayList<Integer> status= new ArrayList<Integer>();  // 每一段睡眠的状态
    private int[] day_breath = new int[24];

    @Override
    public void onDraw(Canvas canvas) {

        // For a 1000 px wide canvas the plot spans 900 px, so each of the 31 slots is 900 / 31 =
        // 29 px after truncation.
        C_lift = 60;  // lift
        C_right = canvas.getWidth() - 40;  // right
        C_top = 20;  // top
        C_bottle = canvas.getHeight()-50; // bottle
        // Max starts at 10 and is raised to the next multiple of 10 above any larger entry: a peak
        // of 47 gives 47 + 3 = 50. The loop reads indices 0 through month_days, so
        // month_breath_Log must hold at least month_days + 1 entries; every later loop uses the
        // same bound.
        int Max = 10; // y轴最大值
        for (int i = 0; i < DataRestore.month_days+1; i ++) {
            if (DataRestore.month_breath_Log[i] > Max ) {
                if (DataRestore.month_breath_Log[i] % 10 == 0) {
                    Max = DataRestore.month_breath_Log[i];
                } else {
                    Max = DataRestore.month_breath_Log[i] + (10 - DataRestore.month_breath_Log[i] % 10);
                }
            }
        }

        Paint mPaint = new Paint();  // 字体画笔
        Paint linePaint = new Paint();  // 标尺画笔
        Paint dashPaint = new Paint();  // dashLine 割线画笔
        Paint dotPaint = new Paint();  // 圆点画笔
        // Dots use the same color as the data line; the axes, grid and every label use the gray
        // color_Leave.
        dotPaint.setColor(color_SleepDeep);
        dotPaint.setStrokeWidth((float) 1); //设置线宽
        linePaint.setColor(color_Leave);
        linePaint.setStrokeWidth((float) 1); //设置线宽
        mPaint.setColor(color_Leave);
        mPaint.setStrokeWidth((float) 3); //设置线宽
        mPaint.setTextSize(18);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // Y轴
        canvas.drawLine(C_lift, C_top, C_lift, C_bottle,mPaint); // y轴
        // X轴

        // 每5天一根割线
        canvas.drawLine(C_lift + (C_right - C_lift) / 31 * 5, C_top, C_lift + (C_right - C_lift) / 31 * 5, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 31 * 10, C_top, C_lift + (C_right - C_lift) / 31 * 10, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 31 * 15, C_top, C_lift + (C_right - C_lift) / 31 * 15, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 31 * 20, C_top, C_lift + (C_right - C_lift) / 31 * 20, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 31 * 25, C_top, C_lift + (C_right - C_lift) / 31 * 25, C_bottle, linePaint);
        canvas.drawLine(C_lift + (C_right - C_lift) / 31 * 30, C_top, C_lift + (C_right - C_lift) / 31 * 30, C_bottle, linePaint);
        // With 29 px slots, slot 31 is at 60 + 899 = 959; the x axis below also stops there rather
        // than at C_right.
        canvas.drawLine(C_lift + (C_right - C_lift) / 31 * 31, C_top, C_lift + (C_right - C_lift) / 31 * 31, C_bottle, linePaint);

        canvas.drawLine(C_lift, C_bottle, C_lift + (C_right - C_lift) / 31 * 31, C_bottle, mPaint); // x轴

        // 绘制X轴数字
        final int offset_x = (C_right-C_lift)/31/2;  // 绘制文字时向左偏移，增加在中间的感觉
        // Label k is centered half a slot left of slot k + 1, where entry k is plotted: with
        // offset 14, "0" is at 60 + 29 - 14 = 75 and "30" at 60 + 899 - 14 = 945.
        canvas.drawText("0", C_lift + (C_right - C_lift) / 31 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("5", C_lift + (C_right - C_lift)/31 * 6 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("10", C_lift + (C_right - C_lift)/31 * 11 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("15", C_lift + (C_right - C_lift) / 31 * 16 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("20", C_lift + (C_right - C_lift) / 31 * 21 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("25", C_lift + (C_right - C_lift) / 31 * 26 - offset_x, C_bottle + 30, mPaint);
        canvas.drawText("30", C_lift + (C_right - C_lift) / 31 * 31 - offset_x, C_bottle + 30, mPaint);

        // 绘制Y轴数字
        mPaint.setTextSize(16);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // Max is a multiple of 10, so div is whole: Max 50 puts 10, 20, 30 and 40 at one to four
        // fifths of the way up from C_bottle.
        int div = Max / 5;
        canvas.drawText(Max+"", C_lift - 10, C_top , mPaint);
        for (int i = 1; i <5 ; i ++) {
            canvas.drawText(i*div+"", C_lift - 10
                    , C_top + (C_bottle - C_top) / 5 * (5-i),
                    mPaint);
        }
        canvas.drawText("0", C_lift - 10, C_bottle, mPaint);
        // The times string is right-aligned left of the y axis, on the same baseline as the day
        // labels.
        canvas.drawText( context.getResources().getString(R.string.times), C_lift - 10, C_bottle + 30, mPaint);

        final int DOT_LEN = (C_right - C_lift) / 15 / 2;  // 虚线步长
        // From here mPaint becomes the thick solid stroke; dashPaint shares its color and width
        // but dashes the segments that bridge empty days.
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

        // start_point is the x slot of the latest plotted point, whose value is at index
        // start_point - 1; it stays -1 only when every entry is zero, which turns both walks into
        // no-ops.
        int start_point = -1;
        int first_breath = -1; // 第一个有呼吸记录的点
        int last_breath = 0; // 最后一个有呼吸的点
        // Only positive entries count: 0, 8, 0, 11 with month_days 3 give first_breath 1 and
        // last_breath 3.
        for (int i = 0; i < DataRestore.month_days+1; i ++) { // 求第一条线开始的位置
            if (DataRestore.month_breath_Log[i] > 0) { // 有记录
                if (first_breath == -1) { // 是第一条线
                    start_point = first_breath = i;
                }
                last_breath = i;
            }
        }
        // The empty-month baseline also ends at slot 31.
        if (first_breath == -1) { // 没有记录，只画虚线基线
            dashLine.moveTo((float)C_lift,(float)C_bottle);
            dashLine.lineTo((float)(C_lift+(C_right-C_lift)/31*31), (float) (C_bottle));
            canvas.drawPath(dashLine,dashPaint); // 绘制
        }

        // Zero entries are skipped rather than plotted: 8 on entry 1 and 11 on entry 3 become one
        // dashed segment from slot 2 to slot 4.
        for (int i = 0; i < DataRestore.month_days+1; i ++) { // 绘制进行
            if (start_point != -1) {
                if (i == 0) { // 第一个
                    // Lead-in from the y axis to the first point, flat at its value. It is dashed
                    // when entry 0 is empty.
                    if (DataRestore.month_breath_Log[0] == 0) {
                        // Heights use integer math before the cast: plot height 230, Max 50 and
                        // value 20 give y = 250 - 230 * 20 / 50 = 158.
                        dashLine.moveTo((float)C_lift,
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[first_breath] / Max));
                        dashLine.lineTo((float)(C_lift+(C_right-C_lift)/31*(first_breath+1)),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[first_breath] / Max));
                        canvas.drawPath(dashLine,dashPaint); // 绘制
                    } else {
                        line.moveTo((float)C_lift,
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[first_breath] / Max));
                        line.lineTo((float)(C_lift+(C_right-C_lift)/31*(first_breath+1)),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[first_breath] / Max));
                        canvas.drawPath(line, mPaint); // 绘制
                    }
                    // Setting i to first_breath makes i++ resume after the first point; if that
                    // point is the last entry, the loop ends with no tail. The last-entry branch
                    // below therefore runs only when month_days is at least 1, so its index
                    // month_days - 1 stays in range.
                    start_point = first_breath + 1;
                    i = first_breath;
                } else if (i == DataRestore.month_days) {
                    // An empty last entry leaves a dashed flat tail to the axis end (slot 31); a
                    // recorded one ends at its own slot (31 at most), dashed when the entry before
                    // it is empty.
                    if (DataRestore.month_breath_Log[DataRestore.month_days] == 0 || DataRestore.month_breath_Log[DataRestore.month_days-1] == 0) {
                        // When the last entry is empty, start_point - 1 equals last_breath, so the
                        // tail is flat. For month_days 31, a recorded last entry would take slot
                        // 32, which Math.min caps to 31.
                        dashLine.moveTo((float)(C_lift+(C_right-C_lift)/31*start_point),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[start_point-1] / Max));
                        dashLine.lineTo((float)(C_lift+(C_right-C_lift)/31*(DataRestore.month_breath_Log[DataRestore.month_days] == 0 ? 31 : Math.min(DataRestore.month_days+1, 31))),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[last_breath] / Max));
                        canvas.drawPath(dashLine,dashPaint); // 绘制
                    } else {
                        line.moveTo((float)(C_lift+(C_right-C_lift)/31*start_point),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[start_point-1] / Max));
                        line.lineTo((float)(C_lift+(C_right-C_lift)/31*Math.min(DataRestore.month_days+1, 31)),
                                (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[last_breath] / Max));
                        canvas.drawPath(line, mPaint); // 绘制
                    }
                } else {  // 正常情况
                    if (DataRestore.month_breath_Log[i] != 0) { // 有点
                        if (DataRestore.month_breath_Log[i-1] == 0) { // 和上一条线断开
                            dashLine.moveTo((float)(C_lift+(C_right-C_lift)/31*(start_point)),
                                    (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[start_point-1] / Max));
                            dashLine.lineTo((float)(C_lift+(C_right-C_lift)/31*(i+1)),
                                    (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[i] / Max));
                            canvas.drawPath(dashLine,dashPaint); // 绘制
                        } else {  // 和上一条线连在一起
                            line.moveTo((float)(C_lift+(C_right-C_lift)/31*(start_point)),
                                    (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[start_point-1] / Max));
                            line.lineTo((float)(C_lift+(C_right-C_lift)/31*(i+1)),
                                    (float) (C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[i] / Max));
                            canvas.drawPath(line, mPaint); // 绘制

                        }
                        // start_point advances only on nonzero entries, so the next segment starts
                        // at the last real point across any zeros.
                        start_point = i+1;
                    }
                }
            }
        }

        // 绘制顶点坐标
        for (int i = 0; i < DataRestore.month_days+1; i ++) {
            // start_point is -1 here only for an empty month, so this check just skips marking.
            if (start_point != -1) {
                if (i == 0) { // 第一个
                    // Values sit 10 px above their dot in linePaint, which sets no text size or
                    // alignment of its own.
                    canvas.drawText(DataRestore.month_breath_Log[first_breath] + "",
                            C_lift + (C_right - C_lift) / 31 * (first_breath + 1),
                            C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[first_breath] / Max - 10,
                            linePaint);
                    canvas.drawCircle(
                            C_lift + (C_right - C_lift) / 31 * (first_breath + 1),
                            C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[first_breath] / Max,
                            5, dotPaint); // 小圆点
                    start_point = first_breath + 1;
                    // This is the same jump as in the first walk, so the first point gets exactly
                    // one dot.
                    i = first_breath;
                } else if (i == DataRestore.month_days) { // 最后一个也有
                    // The last entry is marked only if nonzero, at the same capped slot the tail
                    // ends on; last_breath is then month_days.
                    if (DataRestore.month_breath_Log[DataRestore.month_days] != 0) {
                        canvas.drawText(DataRestore.month_breath_Log[last_breath] + "",
                                C_lift + (C_right - C_lift) / 31 * Math.min(DataRestore.month_days+1, 31),
                                C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[last_breath] / Max - 10,
                                linePaint);
                        canvas.drawCircle(
                                C_lift + (C_right - C_lift) / 31 * Math.min(DataRestore.month_days+1, 31),
                                C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[last_breath] / Max,
                                5, dotPaint); // 小圆点
                    }
                } else {  // 正常情况
                    if (DataRestore.month_breath_Log[i] != 0) { // 有点
                        canvas.drawText(DataRestore.month_breath_Log[i] + "",
                                C_lift + (C_right - C_lift) / 31 * (i+1),
                                C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[i] / Max - 10,
                                linePaint);
                        canvas.drawCircle(
                                C_lift + (C_right - C_lift) / 31 * (i+1),
                                C_bottle - (C_bottle - C_top) * DataRestore.month_breath_Log[i] / Max,
                                5, dotPaint); // 小圆点
                        start_point = i+1;
                    }
                }
            }
        }

        super.onDraw(canvas);
    }
}
