/*
 * Counts the peaks in a sampled waveform and returns a corrected count. Each sample is fed to
 * InputPoint, a three-stage state machine that finds alternating local maxima and minima and
 * records, for each accepted peak, its high-to-low amplitude and its sample distance from the
 * previous accepted peak. HR_Peak_add_or_minus then adjusts the count from those distances. If the
 * first pass shows only long gaps and no short ones, Find_Peak_Start derives an amplitude
 * threshold from the recorded amplitudes and runs the whole signal through again.
 */
package com.melnovia.hartrate;

import java.util.ArrayList;
import java.util.Collections;

public class FindPeak_of_Raw {

    /**
     * Sliding window of the last three samples; data[1] is the candidate turning point and the two
     * slopes are taken around it.
     */
    private double[] data = new double[3];
    private double slop1 = 0;
    private double slop2 = 0;
    private int counter = 0;
    private int stage = 1;
    /**
     * With slop1 >= 0 and slop2 < 0, slop1 - slop2 is always above 0, so at this value any turn in
     * direction passes the slope tests.
     */
    private int ConditionSlop = 0;
    private int ConditionMotion_max = 70000;
    /**
     * Minimum rise or fall a turn must have to be accepted. reset() does not touch it, so a value
     * set between the two passes carries into the second pass.
     */
    private double ConditionMotion_min = 0;
    private double peak_Hi_y1 = 60000;
    private double peak_Lo_y1 = 50000;
    private double peak_Hi_x1 = 0;
    private double final_Hi_y = 0;
    private double final_Lo_y = 0;
    private double final_Hi_x = 0;

    private double Y1 = 0;
    private double Y2 = 0;
    private double Y3 = 0;
    private int FT = 1;

    private int L = 0;
    private int H = 0;
    /**
     * Static, so every instance shares this one flag.
     */
    public static int Peak = 0;

    private double now_delta;
    private int FsI = 260;
    // minimum distance between two accepted peaks, in samples
    private double ConditionMotion_min_x_level = 0.375 * FsI;
    /**
     * Parallel lists with one entry per counted peak: the amplitude and the distance in samples
     * from the previous counted peak.
     */
    private ArrayList<Double> ArrayList_peak_value = null;
    private ArrayList<Double> ArrayList_peak_x_interval = null;
    private int point_time_length = 0;
    private int time_length_sec_threshold = 60;
    private int peak_value_big_threshold = 1400;
    private int Peak_Number = 0;
    private int x_peak_point = -1;
    private double avg_low = 0;
    private double avg_hi = 0;
    private double debug_A = 0;
    private double debug_B = 0;
    private double debug_C = 0;
    private double debug_D = 0;
    private int debug_add = 0;
    private int debug_minus = 0;
    private int debug_peak_after = 0;
    private String B_persentage = "";
    private boolean B_persentage_MC = false;

    private void reset(){
        slop1 = 0;
        slop2 = 0;
        counter = 0;
        stage = 1;
        ConditionSlop = 0;
        ConditionMotion_max = 70000;
        peak_Hi_y1 = 60000;
        peak_Lo_y1 = 50000;
        peak_Hi_x1 = 0;

        final_Hi_y = 0;
        final_Lo_y = 0;
        final_Hi_x = 0;

        Y1 = 0;
        Y2 = 0;
        Y3 = 0;
        FT = 1;

        L = 0;
        H = 0;
        Peak = 0;
        Peak_Number = 0;

        x_peak_point = -1;

        avg_low = 0;
        avg_hi = 0;
        ArrayList_peak_value = new ArrayList<Double>();
        ArrayList_peak_x_interval = new ArrayList<Double>();
    }

    /**
     * The first pass always runs with no amplitude threshold. Null elements in data_array would
     * fail when unboxed.
     */
    public int Find_Peak_Start(ArrayList<Double> data_array, boolean change_x_interval_on_time){

        ConditionMotion_min = 0;
        this.reset();
        for(int i = 0 ; i<data_array.size(); i++){
            InputPoint(data_array.get(i));
        }
        int HR_final = HR_Peak_add_or_minus();
         // A second pass runs only when at least three gaps are long and none is short, which
         // suggests that the first pass missed peaks rather than found extra ones.
         if(debug_minus == 0 && debug_add > 2){
             Find_y_delta_avg(ArrayList_peak_value,20,50,95);
             Find_final_ConditionMotion_min();
            this.reset();
            for(int i = 0 ; i<data_array.size(); i++){
                InputPoint(data_array.get(i));
            }
            HR_final = HR_Peak_add_or_minus();
        }
        return HR_final;
    }

    /**
     * The stages are: 1, look for the first high; 2, look for a low after a high; 3, look for the
     * next high after an accepted low.
     */
    private void InputPoint(double y) {

        // This is the index of the newest sample, one past data[1]. The recorded peak positions
        // therefore share a constant offset, which cancels in the intervals.
        x_peak_point++;
        if(counter<3){
            data[counter]=y;
            counter++;
        }else{
            data[0]=data[1];
            data[1]=data[2];
            data[2]=y;
            slop1=data[1]-data[0];
            slop2=data[2]-data[1];
            if (stage==1 && slop1>=0 &&slop2<0 && slop1-slop2>ConditionSlop){

                Y1=data[1];
                peak_Hi_y1=Y1;
                final_Hi_y = peak_Hi_y1;
                peak_Hi_x1=x_peak_point;
                if(FT == 0){

                }
                Peak = 1;
                stage=2;
            }else if (stage==2&&slop1<=0&&slop2>0&&slop2-slop1>ConditionSlop){

                Y2=data[1];
                // A low is accepted only if the fall from the current high exceeds the threshold
                // and that high lies more than 0.375 * 260 = 97.5 samples after the last counted
                // peak.
                if (peak_Hi_y1-Y2 > ConditionMotion_min && peak_Hi_x1 - final_Hi_x > ConditionMotion_min_x_level){

                    peak_Lo_y1=Y2;

                    // On the first accepted low, stage 1 has already set final_Hi_y equal to
                    // peak_Hi_y1, so the first high is not counted. It also makes no entry in the
                    // lists. A high counts only after stage 3 has replaced peak_Hi_y1.
                    if (peak_Hi_y1 != final_Hi_y){
                        Peak = 1;
                    }else{
                        Peak = 0;
                    }
                    final_Hi_y = peak_Hi_y1;

                    L=0;
                    H=1;
                    FT = 0;
                    stage=3;

                    now_delta = final_Hi_y - final_Lo_y;

                    if(Peak == 1){
                        Peak_Number++;
                        ArrayList_peak_x_interval.add(peak_Hi_x1 - final_Hi_x);
                        ArrayList_peak_value.add(now_delta);
                        final_Hi_x = peak_Hi_x1;
                    }
                }else{
                    // Before any low has been accepted, a rejected low sends the search back to
                    // find a new first high. After that, it keeps looking for the next high.
                    if (FT == 1){
                        stage = 1;//JUST skip this data.
                    }else{
                        stage = 3;
                    }
                }
            }else if (stage==3&&slop1>=0&&slop2<0&&slop1-slop2>ConditionSlop){

                Y3=data[1];
                // A high with too small a rise keeps the old peak_Hi_y1, so the next low sees it
                // equal to final_Hi_y and does not count it. Its position is still recorded below.
                if(Y3-peak_Lo_y1 > ConditionMotion_min){
                    peak_Hi_y1=Y3;

                    final_Lo_y = peak_Lo_y1;

                    L=1;
                    H=0;
                }
                peak_Hi_x1=x_peak_point;
                stage=2;
            }
        }
    }

    /**
     * Sorts values ascending and sets avg_low to the mean of the lowest persentage_low percent and
     * avg_hi to the mean of the start_ to end_ percent slice. For example, with 10 values, 20
     * takes indices 0 and 1, and 50 to 95 takes indices 5 through 9, because index 9 is still
     * below 9.5.
     */
    private void Find_y_delta_avg(ArrayList<Double> values, float persentage_low, float start_, float end_){

        // Sorts the list in place, so ArrayList_peak_value loses its original order.
        Collections.sort( values );
        float i = 0;

        double sum = 0;

        int Low_count = 0;
        for(i = 0; i < (float)values.size()*(persentage_low/100); i++){
            sum = sum + values.get((int)i);
            Low_count++;
        }

        int High_count = 0;

        avg_low = sum/(float)Low_count;

        sum = 0;

        for(i = (float)values.size()*(start_/100); i < (float)values.size()*(end_/100); i++){
            sum = sum + values.get((int)i);
            High_count++;
        }
        avg_hi = sum/(float)High_count;
    }

    /**
     * Chooses the second-pass amplitude threshold by comparing the mean of the upper amplitudes
     * (A) with the mean of the lowest 20 percent (B).
     */
    private void Find_final_ConditionMotion_min(){

        double A_hiPn1 = avg_hi;
        double B_loPn1 = avg_low;
        // Example: A = 600 and B = 40 give C = 1.5 and D = 800. C is not below 0.7 and A does not
        // exceed D, but A is above 500, so the intra method runs. There A falls in the 500 to 1000
        // tier, and the threshold becomes avg_low, which is 40.
        double C_h1 = A_hiPn1/B_loPn1/10;
        double D_all_delta = 2*B_loPn1*10;
        if(C_h1 < 0.7){//very differnt condition
            ConditionMotion_min = 0;
            B_persentage = "20%";
        }else{
            if(A_hiPn1 > D_all_delta){//When A > 2*base, that means it can has enough gap
                Find_final_ConditionMotion_min_intra_method(A_hiPn1, B_loPn1, C_h1, D_all_delta);
            }else if(A_hiPn1 > 500 || B_loPn1 < 20 || C_h1 > 2){
                Find_final_ConditionMotion_min_intra_method(A_hiPn1, B_loPn1, C_h1, D_all_delta);
            }else{
                ConditionMotion_min = 0;
                B_persentage = "20%";
            }

        }
        debug_A = A_hiPn1;
        debug_B = B_loPn1;
        debug_C = C_h1;
        debug_D = D_all_delta;


    }

    private void Find_final_ConditionMotion_min_intra_method(double A_hiPn1, double B_loPn1, double C_h1, double D_all_delta){
        if(A_hiPn1 > D_all_delta){
            if(A_hiPn1 < 1000){
                // Each tier recomputes avg_low from a larger lowest share as A grows, which raises
                // the threshold.
                Find_y_delta_avg(ArrayList_peak_value,30,50,95);
                B_persentage = "30%";
            }else if (A_hiPn1 >= 1000 && A_hiPn1 < 2000){
                Find_y_delta_avg(ArrayList_peak_value,40,50,95);
                B_persentage = "40%";
            }else if (A_hiPn1 >= 2000 && A_hiPn1 < 3000){
                Find_y_delta_avg(ArrayList_peak_value,50,50,95);
                B_persentage = "50%";
            }else{
                Find_y_delta_avg(ArrayList_peak_value,60,50,95);
                B_persentage = "60%";
            }

        }else if(A_hiPn1 < 50){//special Case
            ConditionMotion_min = avg_low;
            B_persentage = "20%";
        }else if(A_hiPn1 >= 50 && A_hiPn1 < 500){
            if(C_h1 < 1){
                Find_y_delta_avg(ArrayList_peak_value,10,50,95);
                B_persentage = "10%";
            }else{
                ConditionMotion_min = avg_low;
                B_persentage = "20%";
            }
        }else if(A_hiPn1 >= 500 && A_hiPn1 < 1000){
            ConditionMotion_min = avg_low;
            B_persentage = "20%";
        }else if(A_hiPn1 >= 1000 && A_hiPn1 < 2000){
            Find_y_delta_avg(ArrayList_peak_value,40,50,95);
            B_persentage = "40%";
        }else if(A_hiPn1 >= 2000 && A_hiPn1 < 3000){
            Find_y_delta_avg(ArrayList_peak_value,50,50,95);
            B_persentage = "50%";
        }else{
            Find_y_delta_avg(ArrayList_peak_value,60,50,95);
            B_persentage = "60";
        }
        // This runs after every branch, so the threshold always ends up as avg_low as last
        // computed. B_persentage only records which share was used.
        ConditionMotion_min = avg_low;
    }

    /**
     * Example: intervals of 100, 100, 100 and 250 have a mean of 137.5. 250 exceeds 1.6 * 137.5 =
     * 220 and adds one, and nothing falls below 0.55 * 137.5 = 75.6, so the result is Peak_Number
     * + 1.
     */
    private int HR_Peak_add_or_minus(){
        int add_peak_number  = 0;
        int minus_peak_number = 0;
        if(ArrayList_peak_x_interval != null && ArrayList_peak_x_interval.size() != 0){
            double x_mean = 0;
            for(int i = 0; i < ArrayList_peak_x_interval.size(); i++){
                x_mean += ArrayList_peak_x_interval.get(i);
            }
            x_mean /= ArrayList_peak_x_interval.size();
            for(int i = 0; i < ArrayList_peak_x_interval.size(); i++){
                if(ArrayList_peak_x_interval.get(i) > x_mean * 1.6){
                    add_peak_number++;
                }
                if(ArrayList_peak_x_interval.get(i) < x_mean * 0.55){
                    minus_peak_number++;
                }
            }
        }
        // Find_Peak_Start reads these fields to decide whether to run the second pass.
        debug_add = add_peak_number;
        debug_minus = minus_peak_number;
        debug_peak_after = Peak_Number + add_peak_number - minus_peak_number;

        return Peak_Number + add_peak_number - minus_peak_number;
    }
}
