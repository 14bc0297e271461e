/*
 * Estimates a heart rate from a stream of sensor samples that arrive in blocks of ten.
 * Put_Point_to_Main_Loop high-pass filters each block and upsamples it with a spline to 260
 * points. It then low-pass filters them, takes a weighted difference, squares and smooths the
 * result, and passes every point to Find_HR_Peak_InputPoint. That detector runs a three-stage
 * maximum/minimum state machine, counts accepted peaks per 1300-point window, and turns the counts
 * into HR and the three-window average HR_avg. The filter histories, the spline's carried knot and
 * the HR outputs are static and shared by all instances, while the detector state belongs to each
 * instance, so blocks must arrive in stream order.
 */
package com.melnovia.hartrate;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class HeartRate_algorithm {
	
	public static final int ConditionMotion_min_level_1 = 0;
	public static final int ConditionMotion_min_level_2 = 0;
	/**
	 * Knot 0 of the next spline: the last high-pass value of the previous block, or 50000 before
	 * any block has arrived.
	 */
	private static double Interpolation_first_point = 50000;
	private static double[] iir_high_0_7__y = {0,0,0,0,0,0,0};
	private static double[] iir_high_0_7__x = {0,0,0,0,0,0,0};
	private static FindPeak_of_Raw mFindBigPeak_of_Raw = new FindPeak_of_Raw();
	private static double[] iir_low_2_8__y = {0,0,0,0,0,0,0};
	private static double[] iir_low_2_8__x = {0,0,0,0,0,0,0};
	private static double[] iir_low_3__y = {0,0,0,0,0,0,0};
	private static double[] iir_low_3__x = {0,0,0,0,0,0,0};
	/**
	 * While true, every 1300-point window clears HR_array and restarts the window history at index
	 * 0, so HR comes out 0; the detector itself never sets it to false.
	 */
	public static boolean Reset_Peak_Number_array_index = true;
	/**
	 * When set, the following windows reuse the previous window's peak count, and the lock clears
	 * itself after two locked windows.
	 */
	public static boolean MotionLock = false;
	public static int MotionLock_reset_count = 0;
	public static int HR = 0;
	/**
	 * Only the first three entries are used, as a sliding history for HR_avg.
	 */
	public static int[] HR_array = {0,0,0,0,0};
	public static int HR_avg = 0;
	private double now_delta;
	private boolean SAVE_LOG = false;
	
	private File mSDFile = null;
	private File File_RawData = null;
	private String RawData_File_name = new Date(System.currentTimeMillis()).toString();
	
	/**
	 * The last three detector inputs, oldest first; data[1] is the candidate extremum.
	 */
	private double[] data = new double[3];
	private double slop1 = 0;
	private double slop2 = 0;
	private int counter = 0;
	/**
	 * Detector state: 1 waits for the first maximum, 2 for a minimum, 3 for the next maximum.
	 */
	private int stage = 1;
	private int ConditionSlop = 0;
	private int ConditionMotion_max = 70000;
	public int ConditionMotion_min = 0;
	/**
	 * An accepted peak must lie more than 97.5 positions after the last counted one, so at least
	 * 98 apart, since positions are whole numbers.
	 */
	private double ConditionMotion_min_x_level = 97.5;
	private double peak_Hi_y1 = 60000;
	private double peak_Lo_y1 = 50000;
	private double peak_Hi_x1 = 0;
	private double final_Hi_y = 0;
	private double final_Lo_y = 0;
	private double final_Hi_x = 0;
	private double Y1 = 0;
	private double Y2 = 0;
	private double Y3 = 0;
	/**
	 * Stays 1 until the first minimum is accepted; while it is 1, a rejected minimum sends the
	 * detector back to stage 1.
	 */
	private int FT = 1;
	private int L = 0;
	private int H = 0;
	public int Peak = 0;
	private int point_number = 0;
	private final int Fs = 260;
	private Date date_peak_start = null;
	private Date date_peak_end = null;
	private int Peak_Number = 0;
	/**
	 * Peak count of each 1300-point window, written at indices 0 to 10.
	 */
	private int[] Peak_Number_array = {0,0,0,0,0,0,0,0,0,0,0,0};
	private int Peak_Number_array_index = 0;
	
	/**
	 * Position of the newest detector input, wrapping at 15600.
	 */
	private int x_peak_point = -1;
	
	/**
	 * Recent detector inputs, capped at 15601 entries by dropping the oldest; they feed HR once
	 * the window history is full.
	 */
	private ArrayList<Double> array_InputData = new ArrayList<Double>();
	
	public HeartRate_algorithm() {
		// Creates the log directory under external storage up front, but values are written only
		// when SAVE_LOG is true.
		mSDFile = Environment.getExternalStorageDirectory();
		File_RawData = new File(mSDFile.getParent() +"/"+ mSDFile.getName() +"/Alex_HR_Test/");
		if (!File_RawData.exists()){
			File_RawData.mkdirs();
		}
	}
	
	/**
	 * Reads rawdata indices 0 to 9, so it needs at least ten samples. Each call yields 260
	 * detector points, so five calls make one 1300-point window.
	 */
	public void Put_Point_to_Main_Loop(double[] rawdata) {
		
		//Highpass Filter for HR
		double heartRate_high_pass_filtered_data[] = new double[10];
		for (int i = 0; i < 10; i++) {
			//Raw data
			if (SAVE_LOG == true) {
				// Each value reopens the log file in append mode and closes it again, and any
				// exception is ignored so logging never stops the pipeline.
				try{
					FileWriter myFile = new FileWriter(mSDFile.getAbsolutePath()+"/Alex_HR_Test/"+ RawData_File_name +"_RAW.txt" ,true);
					myFile.write(Double.toString(rawdata[i])+"\r\n");
					myFile.close();
				}
				catch(Exception e){
				}
			}
			
			double filtered_data = iir_high_0_7(rawdata[i]);
			heartRate_high_pass_filtered_data[i] = filtered_data;
			if (SAVE_LOG == true) {
				try{
					FileWriter myFile = new FileWriter(mSDFile.getAbsolutePath()+"/Alex_HR_Test/"+ RawData_File_name +"_HighPass_HeartRate.txt" ,true);
					myFile.write(Double.toString(filtered_data)+"\r\n");
					myFile.close();
				}
				catch(Exception e){
				}
			}
		}
		
		//Cubic Interpolation
		double[] interpolation_data = Cubic_Interpolation(heartRate_high_pass_filtered_data);
		if (SAVE_LOG == true) {
			for (int i = 0; i < interpolation_data.length; i++) {
				try{
					FileWriter myFile = new FileWriter(mSDFile.getAbsolutePath()+"/Alex_HR_Test/"+ RawData_File_name +"_Interpolation.txt" ,true);
					myFile.write(Double.toString(interpolation_data[i])+"\r\n");
					myFile.close();
				}
				catch(Exception e){
				}
			}
		}
		
		//Use interpolation_data to perform Low-pass filter for physical environment
		double heartRate_low_pass_filtered_data_environment[] = new double[260];
		// Only indices 0 to 259 are filtered: point 260 equals this block's last knot, which the
		// next call reuses as its first point, so skipping it avoids repeating a sample.
		for (int i = 0; i < 260; i++) {
			double filtered_data = iir_low_2_8(interpolation_data[i]);
			heartRate_low_pass_filtered_data_environment[i] = filtered_data;
			if (SAVE_LOG == true) {
				try{
					FileWriter myFile = new FileWriter(mSDFile.getAbsolutePath()+"/Alex_HR_Test/"+ RawData_File_name +"_LowPass_Environment_HeartRate.txt" ,true);
					myFile.write(Double.toString(filtered_data)+"\r\n");
					myFile.close();
				}
				catch(Exception e){
				}
			}
		}
		
		//Differential for 260 data
		double[] differential_data = Differential(heartRate_low_pass_filtered_data_environment);
		// The differential is logged here, before Squaring overwrites the same array in place.
		if (SAVE_LOG == true) {
			for (int i = 0; i < differential_data.length; i++) {
				try{
					FileWriter myFile = new FileWriter(mSDFile.getAbsolutePath()+"/Alex_HR_Test/"+ RawData_File_name +"_Differential.txt" ,true);
					myFile.write(Double.toString(differential_data[i])+"\r\n");
					myFile.close();
				}
				catch(Exception e){
				}
			}
		}
		
		//Squaring
		double[] Square_data = Squaring(differential_data);
		if (SAVE_LOG == true) {
			for (int i = 0; i < Square_data.length; i++) {
				try{
					FileWriter myFile = new FileWriter(mSDFile.getAbsolutePath()+"/Alex_HR_Test/"+ RawData_File_name +"_Squaring.txt" ,true);
					myFile.write(Double.toString(Square_data[i])+"\r\n");
					myFile.close();
				}
				catch(Exception e){
				}
			}
		}
		
		// iir_low_3 smooths the squared signal, and this smoothed sequence is what the peak
		// detector sees.
		double[] SquareData_low_pass_filtered_data = new double[Square_data.length];
		for (int i = 0; i < Square_data.length; i++) {
			double filtered_data = iir_low_3(Square_data[i]);
			SquareData_low_pass_filtered_data[i] = filtered_data;
			if (SAVE_LOG == true) {
				try{
					FileWriter myFile = new FileWriter(mSDFile.getAbsolutePath()+"/Alex_HR_Test/"+ RawData_File_name +"_LowPass_HeartRate.txt" ,true);
					myFile.write(Double.toString(filtered_data)+"\r\n");
					myFile.close();
				}
				catch(Exception e){
				}
			}
		}
		
		// Points go to the detector one at a time and in order; a call that completes a 1300-point
		// window may update HR.
		for (int i = 0; i < SquareData_low_pass_filtered_data.length; i++) {
			Find_HR_Peak_InputPoint(SquareData_low_pass_filtered_data[i]);
		}
	}
	
	/**
	 * Natural cubic spline over 11 knots spaced 26 apart (x = 0, 26, ..., 260): knot 0 is the
	 * carried point and knots 1 to 10 are rawdata[0..9]. It returns (11-1)*26+1 = 261 points, with
	 * the second derivative at both ends fixed at zero.
	 */
	public static double[] Cubic_Interpolation(double[] rawdata) {
		int point_number = 11;
		int upsample_rate = 26;
		double[] new_data = new double[(point_number-1)*upsample_rate+1];
		int new_data_index = 0;
		
		//Add the first point use the pre-module's last interpolation point
		double[] rawdata_add_first_point = new double[point_number];
		rawdata_add_first_point[0] = Interpolation_first_point;
		for (int i = 1; i < point_number; i++) {
			rawdata_add_first_point[i] = rawdata[i-1];
		}
		// Carries this block's last value forward as knot 0 of the next call, so results depend on
		// the order of calls.
		Interpolation_first_point = rawdata[9];
		
		int x[] = new int[point_number];
		for (int i = 0; i < point_number; i++) {
			x[i] = i*upsample_rate;
		}
		float h[] = new float[point_number-1];
		for (int i = 0; i < h.length; i++) {
			h[i] = (float)upsample_rate;
		}
		float[] L1 = new float[point_number-1];
		float[] L2 = new float[point_number-1];
		float[] L3 = new float[point_number-1];
		float[] L4 = new float[point_number-1];
		float[] L5 = new float[point_number-1];
		float[] L6 = new float[point_number-1];
		float[] L7 = new float[point_number-1];
		float[] L8 = new float[point_number-1];
		float[] L9 = new float[point_number-1];
		for (int i = 0; i < L1.length; i++) {
			L1[i] = 0;
			L2[i] = 0;
			L3[i] = 0;
			L4[i] = 0;
			L5[i] = 0;
			L6[i] = 0;
			L7[i] = 0;
			L8[i] = 0;
			L9[i] = 0;
		}
		// Rows L1 to L9 are the tridiagonal equations for the interior second derivatives
		// S[1]..S[9]: columns 0 to 8 hold coefficients and column 9 the right-hand side. With
		// every h equal to 26, the diagonal is 104 and each neighbour 26.
		L1[0] = (float)2*(h[0]+h[1]);
		L1[1] = h[1];
		L2[0] = h[1];
		L2[1] = 2*(h[1]+h[2]);
		L2[2] = h[2];
		L3[1] = h[2];
		L3[2] = 2*(h[2]+h[3]);
		L3[3] = h[3];
		L4[2] = h[3];
		L4[3] = 2*(h[3]+h[4]);
		L4[4] = h[4];
		L5[3] = h[4];
		L5[4] = 2*(h[4]+h[5]);
		L5[5] = h[5];
		L6[4] = h[5];
		L6[5] = 2*(h[5]+h[6]);
		L6[6] = h[6];
		L7[5] = h[6];
		L7[6] = 2*(h[6]+h[7]);
		L7[7] = h[7];
		L8[6] = h[7];
		L8[7] = 2*(h[7]+h[8]);
		L8[8] = h[8];
		L9[7] = h[8];
		L9[8] = 2*(h[8]+h[9]);
		// Right-hand side: 6 times the change of slope at knot 1; the (int) cast drops the
		// fraction toward zero before the value is stored as a float.
		L1[9] = (int)(6*((rawdata_add_first_point[2]-rawdata_add_first_point[1])/h[1]-(rawdata_add_first_point[1]-rawdata_add_first_point[0])/h[0]));
		L2[9] = (int)(6*((rawdata_add_first_point[3]-rawdata_add_first_point[2])/h[2]-(rawdata_add_first_point[2]-rawdata_add_first_point[1])/h[1]));
		L3[9] = (int)(6*((rawdata_add_first_point[4]-rawdata_add_first_point[3])/h[3]-(rawdata_add_first_point[3]-rawdata_add_first_point[2])/h[2]));
		L4[9] = (int)(6*((rawdata_add_first_point[5]-rawdata_add_first_point[4])/h[4]-(rawdata_add_first_point[4]-rawdata_add_first_point[3])/h[3]));
		L5[9] = (int)(6*((rawdata_add_first_point[6]-rawdata_add_first_point[5])/h[5]-(rawdata_add_first_point[5]-rawdata_add_first_point[4])/h[4]));
		L6[9] = (int)(6*((rawdata_add_first_point[7]-rawdata_add_first_point[6])/h[6]-(rawdata_add_first_point[6]-rawdata_add_first_point[5])/h[5]));
		L7[9] = (int)(6*((rawdata_add_first_point[8]-rawdata_add_first_point[7])/h[7]-(rawdata_add_first_point[7]-rawdata_add_first_point[6])/h[6]));
		L8[9] = (int)(6*((rawdata_add_first_point[9]-rawdata_add_first_point[8])/h[8]-(rawdata_add_first_point[8]-rawdata_add_first_point[7])/h[7]));
		L9[9] = (int)(6*((rawdata_add_first_point[10]-rawdata_add_first_point[9])/h[9]-(rawdata_add_first_point[9]-rawdata_add_first_point[8])/h[8]));
		// Forward elimination: each row loses its sub-diagonal entry by subtracting the row above,
		// already eliminated, times their ratio, so back substitution sees an upper triangle.
		float[][] rows = {L1, L2, L3, L4, L5, L6, L7, L8, L9};
		for (int k = 1; k < rows.length; k++) {
			float ratio = rows[k][k-1]/rows[k-1][k-1];
			for (int i = 0; i < L1.length; i++) {
				rows[k][i] -= ratio*rows[k-1][i];
			}
		}
		
		//Solve S by back substitution
		float S[] = {0,0,0,0,0,0,0,0,0,0,0};
		// S[0] and S[10] stay 0 at the spline's ends. After elimination each row is nonzero only
		// on its diagonal and just right of it, so the extra terms in these lines multiply zeros.
		S[9] = L9[9]/L9[8];
		S[8] = (L8[9]-(L8[8]*S[9]))/L8[7];
		S[7] = (L7[9]-(L7[8]*S[9])-(L7[7]*S[8]))/L7[6];
		S[6] = (L6[9]-(L6[8]*S[9])-(L6[7]*S[8])-(L6[6]*S[7]))/L6[5];
		S[5] = (L5[9]-(L5[8]*S[9])-(L5[7]*S[8])-(L5[6]*S[7])-(L5[5]*S[6]))/L5[4];
		S[4] = (L4[9]-(L4[8]*S[9])-(L4[7]*S[8])-(L4[6]*S[7])-(L4[5]*S[6])-(L4[4]*S[5]))/L4[3];
		S[3] = (L3[9]-(L3[8]*S[9])-(L3[7]*S[8])-(L3[6]*S[7])-(L3[5]*S[6])-(L3[4]*S[5])-(L3[3]*S[4]))/L3[2];
		S[2] = (L2[9]-(L2[8]*S[9])-(L2[7]*S[8])-(L2[6]*S[7])-(L2[5]*S[6])-(L2[4]*S[5])-(L2[3]*S[4])-(L2[2]*S[3]))/L2[1];
		S[1] = (L1[9]-(L1[8]*S[9])-(L1[7]*S[8])-(L1[6]*S[7])-(L1[5]*S[6])-(L1[4]*S[5])-(L1[3]*S[4])-(L1[2]*S[3])-(L1[1]*S[2]))/L1[0];
		
		//Find Interpolation Data
		double a = 0;
		double b = 0;
		double c = 0;
		double d = 0;
		int B = 0;
		int E = 1;
		int add_count = 0;
		// Segment i spans x[i] to x[i+1]; B and E track i and i+1, and p - x[i] runs from 0 to 25,
		// giving 26 points per segment and 260 in all.
		for (int i = 0; i < point_number-1; i++) {
			// Coefficients of y = a t^3 + b t^2 + c t + d with t = p - x[i], built from the second
			// derivatives S so the curve passes through both knots of the segment.
			a = (S[i+1]-S[i])/(6*h[i]);
			b = S[i]/2;
			c = ((rawdata_add_first_point[i+1]-rawdata_add_first_point[i])/h[i])-(((2*h[i]*S[i])+(h[i]*S[i+1]))/6);
			d = rawdata_add_first_point[i];
			for (float p = x[B]; p < x[E]; p++) {
				new_data[add_count] = (a*Math.pow(p-x[i], 3))+(b*Math.pow(p-x[i], 2))+(c*(p-x[i]))+d;
				add_count++;
			}
			B++;
			E++;
		}
		// The last knot closes the output at index 260.
		new_data[add_count] = rawdata_add_first_point[10];;
		
		return new_data;
	}
	
	/**
	 * Weighted sum of the absolute two-step difference and the absolute second difference at lag
	 * 2. The first four outputs of every call are 0, since no history crosses calls. Example:
	 * inputs 0,0,0,0,4 give 1.3*4 + 1.1*4 = 9.6 at index 4.
	 */
	public static double[] Differential(double[] input_data) {
		double[] output_data = new double[input_data.length];
		for (int i = 0; i < input_data.length; i++) {
			output_data[i] = 0;
		}
		for (int i = 4; i < input_data.length; i++) {
			output_data[i] = (1.3 * Math.abs(input_data[i] - input_data[i-2])) + (1.1 * Math.abs(input_data[i] - 2*input_data[i-2] + input_data[i-4]));
		}
		return output_data;
	}
	
	/**
	 * Squares in place: the returned array is input_data itself, so the caller's array is
	 * overwritten.
	 */
	public static double[] Squaring(double[] input_data) {
		double[] output_data = input_data;
		for (int i = 0; i < input_data.length; i++) {
			output_data[i] = input_data[i]*input_data[i];
		}
		return output_data;
	}
	
	// Sixth-order IIR high-pass filter; its state is kept in static arrays
	public static double iir_high_0_7(double NewSample) {
		// ACoef weights the current input and the six past inputs; BCoef weights past outputs, and
		// its leading 1 is never read.
		double ACoef[] = {0.423802877886286,-2.54281726731772,6.35704316829429,-8.47605755772572,6.35704316829429,-2.54281726731772,0.423802877886286};
		double BCoef[] = {1.00000000000000,-4.30320746166709,7.89671543613237,-7.87438083271484,4.48705933561456,-1.38241223649441,0.179608882099015};
		int n;
		int NCoef;
		NCoef = 6;
		// Shifts the histories starting from the oldest slot, so each value moves before its slot
		// is overwritten; index 0 then takes the new sample.
		for(n = NCoef; n>0; n--){
			iir_high_0_7__x[n] = iir_high_0_7__x[n-1];
			iir_high_0_7__y[n] = iir_high_0_7__y[n-1];
        }
		iir_high_0_7__x[0] = NewSample;
		iir_high_0_7__y[0] = ACoef[0] * iir_high_0_7__x[0];
		// Computes y[0] = sum of ACoef[n]*x[n] for n = 0..6, minus the sum of BCoef[n]*y[n] for n
		// = 1..6.
		for(n=1;n<=NCoef;n++)
			iir_high_0_7__y[0] += ACoef[n]*iir_high_0_7__x[n]-BCoef[n]*iir_high_0_7__y[n];
		return iir_high_0_7__y[0];
	}
	
	// Sixth-order IIR low-pass filter; its state is kept in static arrays
	public static double iir_low_2_8(double NewSample) {
		// Same update as iir_high_0_7 with its own static history, so each output depends on every
		// sample fed in since the class was loaded.
		double ACoef[] = {0.00000000131891739196805,0.00000000791350435180830,0.0000000197837608795215,0.0000000263783478393620,0.0000000197837608795215,0.00000000791350435180830,0.00000000131891739196805};
		double BCoef[] = {1.00000000000000000000000,-5.73857200670099000000000,13.7268133797246000000000,-17.5187583058741000000000,12.5812645716843000000000,-4.82064263986034000000000,0.769895085437283000000000};
		int n;
		int NCoef;
		NCoef = 6;
		for(n = NCoef; n>0; n--){
			iir_low_2_8__x[n] = iir_low_2_8__x[n-1];
			iir_low_2_8__y[n] = iir_low_2_8__y[n-1];
        }
		iir_low_2_8__x[0] = NewSample;
		iir_low_2_8__y[0] = ACoef[0] * iir_low_2_8__x[0];
		for(n=1;n<=NCoef;n++)
			iir_low_2_8__y[0] += ACoef[n]*iir_low_2_8__x[n]-BCoef[n]*iir_low_2_8__y[n];
		return iir_low_2_8__y[0];
    }
	
	// Sixth-order IIR low-pass filter; its state is kept in static arrays
	public static double iir_low_3(double NewSample) {
		// Same update again with a separate static history, applied to the squared signal.
		double ACoef[] = {0.00000000197736080287392,0.0000000118641648172435,0.0000000296604120431088,0.0000000395472160574784,0.0000000296604120431088,0.0000000118641648172435,0.00000000197736080287392};
		double BCoef[] = {1.00000000000000000000000,-5.71990012540793000000000,13.6384593171184000000000,-17.3514276864017000000000,12.4227252977665000000000,-4.74549705668516000000000,0.755640380160898000000000};
		int n;
		int NCoef;
		NCoef = 6;
		for(n = NCoef; n>0; n--){
			iir_low_3__x[n] = iir_low_3__x[n-1];
			iir_low_3__y[n] = iir_low_3__y[n-1];
        }
		iir_low_3__x[0] = NewSample;
		iir_low_3__y[0] = ACoef[0] * iir_low_3__x[0];
		for(n=1;n<=NCoef;n++)
			iir_low_3__y[0] += ACoef[n]*iir_low_3__x[n]-BCoef[n]*iir_low_3__y[n];
		return iir_low_3__y[0];
    }
	
	public void Find_HR_Peak_InputPoint(double y){
		/**************************************************************
		 * Find HR peaks in the filtered data
		 */
		
		if(array_InputData.size() > 15600)
			array_InputData.remove(0);
		array_InputData.add(y);
		// point_number counts inputs in the current 1300-point window; x_peak_point is the
		// position used for peak spacing.
		point_number++;
		x_peak_point++;
		// Wraps the sample index every 15600 points. peak_Hi_x1 and final_Hi_x are shifted by the
		// same amount so they stay relative to the new index.
		if(x_peak_point >= 15600){
			x_peak_point = 0;
			peak_Hi_x1 = -(15600-peak_Hi_x1);
			final_Hi_x = -(15600-final_Hi_x);
		}
		
		// The first three inputs only fill the window, and slopes are checked from the fourth
		// input on.
		if(counter < 3){
			data[counter] = y;
			counter++;
		}
		else{
			data[0] = data[1];
			data[1] = data[2];
			data[2] = y;
			
			// slop1 and slop2 are the slopes into and out of data[1]: rising then falling marks a
			// maximum, falling then rising a minimum, and with ConditionSlop at 0 the bend must be
			// strict.
			slop1 = data[1] - data[0];
			slop2 = data[2] - data[1];
			
			// Stage 1 takes the first maximum. Its value goes into both peak_Hi_y1 and final_Hi_y,
			// so the first accepted minimum counts no peak.
			if(stage == 1 && (slop1 >= 0 && slop2 < 0) && ((slop1 - slop2)>ConditionSlop) ){
				Y1 = data[1];
				peak_Hi_y1 = Y1;
				final_Hi_y = peak_Hi_y1;
				peak_Hi_x1 = x_peak_point;
				if(FT == 0){
					Peak = 1;
				}
				
				stage = 2;
			}
			
			else if( stage == 2 && (slop1 <= 0 && slop2 > 0) && ((slop2 - slop1)>ConditionSlop) ){
				Y2 = data[1];
				// A minimum is accepted when the preceding maximum is more than
				// ConditionMotion_min above it and lies more than 97.5 positions after the last
				// counted peak.
				if (peak_Hi_y1 - Y2 > ConditionMotion_min && peak_Hi_x1 - final_Hi_x > ConditionMotion_min_x_level) {
					peak_Lo_y1 = Y2;
					// Counts a peak only if stage 3 stored a new maximum since the last
					// acceptance. Example: coming from stage 1 both values are equal, so Peak = 0;
					// after stage 3 sets a new peak_Hi_y1, Peak = 1.
					if (peak_Hi_y1 != final_Hi_y) {
						Peak = 1;
					}
					else{
						Peak = 0;
					}
					final_Hi_y = peak_Hi_y1;
					L = 0;
					H = 1;
					FT = 0;
					stage = 3;
					now_delta = final_Hi_y - final_Lo_y;
					if(Peak == 1){
						Peak_Number++;
						final_Hi_x = peak_Hi_x1;
					}
				}
				else {
					// On rejection, the search restarts from a maximum before the first
					// acceptance; after it, the detector waits in stage 3 for the next maximum.
					if (FT == 1) {
						stage = 1;
					}
					else {
						stage = 3;
					}
				}
			}
			
			else if( stage == 3 && (slop1 >= 0 && slop2 < 0) && ((slop1 - slop2)>ConditionSlop) ){
				Y3 = data[1];
				// A maximum replaces peak_Hi_y1 only when it is more than ConditionMotion_min
				// above the last minimum. Otherwise peak_Hi_y1 still equals final_Hi_y and the
				// next accepted minimum counts no peak. The position is taken either way.
				if (Y3 - peak_Lo_y1 > ConditionMotion_min) {
					peak_Hi_y1 = Y3;
					final_Lo_y = peak_Lo_y1;
					L = 1; 
					H = 0;
				}
				peak_Hi_x1 = x_peak_point;
				stage = 2;
			}
			
			// End of a 1300-point window, that is, five calls of Put_Point_to_Main_Loop.
			if(point_number == 1300){
				if(Reset_Peak_Number_array_index){
					HR_array[0] = 0;
					HR_array[1] = 0;
					HR_array[2] = 0;
					Peak_Number_array_index = 0;
				}
				if(Peak_Number_array_index < 11){
					Peak_Number_array[Peak_Number_array_index] = Peak_Number;
					
					// While locked, this window's count is replaced by the previous window's, and
					// the lock lifts after the second locked window.
					if(MotionLock){
						MotionLock_reset_count++;
						if(MotionLock_reset_count >= 2){
							MotionLock_reset_count = 0;
							MotionLock = false;
						}
						if(Peak_Number_array_index > 0)
							Peak_Number_array[Peak_Number_array_index] = Peak_Number_array[Peak_Number_array_index - 1];
					}
					
					int HR_Accumulate = 0;
					for(int i = 0; i <= Peak_Number_array_index; i++)
						HR_Accumulate += Peak_Number_array[i];
					// With fewer than four windows HR is 0; otherwise it is the average peaks per
					// window times 60/5, treating each window as five spans of Fs = 260 points.
					// Example: counts 6,7,6,7 at index 3 give 60*26/(4*5) = 78.
					if(Peak_Number_array_index <= 2)
						HR = 0;
					else
						HR = 60*HR_Accumulate/((Peak_Number_array_index+1)*5);
					
					Peak_Number_array_index++;
				} else {
					// Once indices 0 to 10 are filled, HR is taken from FindPeak_of_Raw over the
					// stored input history instead.
					HR = new FindPeak_of_Raw().Find_Peak_Start(array_InputData,false);
				}				
				
				Peak_Number = 0;
				point_number = 0;
				// An all-zero history (at the start or after a reset) is seeded with the new HR
				// three times. Otherwise the window slides and HR_avg is the integer mean, set to
				// 0 below 50. Example: 72, 75 and 80 give 227/3 = 75.
				if(HR_array[0] == 0 && HR_array[1] == 0 && HR_array[2] == 0){
					HR_array[2] = HR_array[1] = HR_array[0] = HR;
					HR_avg = HR;
				}
				else{
					for(int i = 0; i < 2; i++)
						HR_array[i] = HR_array[i+1];
					HR_array[2] = HR;
					
					int HR_temp = (HR_array[0]+HR_array[1]+HR_array[2])/3;
					if (HR_temp < 50) {
						HR_avg = 0;
					}
					else {
						HR_avg = HR_temp;
					}
				}
			}
		}
	}
	
}
