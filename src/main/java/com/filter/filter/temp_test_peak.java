/*
 * Holds only public static int fields with starting values and no logic, so every user reads and
 * writes one shared set; data has three entries, peak_Hi_y1 starts at 60000, peak_Lo_y1 at 50000,
 * and both *_last_PPV fields at -1.
 */
package com.filter.filter;

public class temp_test_peak 
{
	public static int counter=0;
	public static int []data=new int[3];
	public static int slop1=0;
	public static int slop2=0;
	public static int stage=1;
	public static int Y1=0;
	public static int peak_Hi_y1=60000;
	public static int final_Hi_y=0;
	public static int FT=1;
	public static int Peak=0;
	public static int Y2=0;
	public static int final_Lo_y=0;
	public static int Nod_last_PPV=-1;
	public static int peak_Lo_y1=50000;
	public static int L=0;
	public static int H=0;
	public static int now_delta=0;
	public static int Y3=0;
	public static int delta_Y=0;
	public static int Pat_last_PPV = -1;
}
