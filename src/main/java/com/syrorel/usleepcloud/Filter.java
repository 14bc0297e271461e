/*
 * Turns a stream of raw samples into a snoring decision. calculate_snoring_data keeps every eighth
 * input and passes it through AnyFilter, a 63-tap symmetric FIR over a circular history. It then
 * reduces the output in stages: the maximum of 10 filtered points, the sum of 10 maxima, and a
 * running mean of up to 8 sums. Each resulting point is compared with the one before it, and runs
 * of rises, falls and equal values start and stop a duration timer and an interval timer. When
 * four checks of duration, interval and their total pass with no failing check between them,
 * DataRestore.Snoring_enable is set true. All state lives in fields, so one instance must see the
 * samples in order.
 */
package com.syrorel.usleepcloud;

import android.util.Log;

public class Filter {

	private final String Tag = "Snoring_Filter";
	
    // number of taps in the filter
    private final int FilterOrder = 63;
    private int taps = FilterOrder;
    /**
     * tap is a field because AnyFilter reads it after its loop to pick the middle coefficient.
     */
    private int writeIndex, tap;
    /**
     * Circular buffer of the last 63 inputs; before a call writeIndex points at the oldest slot,
     * which the new sample overwrites.
     */
    private double[] history = new double[taps];
    /**
     * Only half of the symmetric response is stored, 32 values: indices 0 to 30 weight the outer
     * pairs and index 31 weights the single middle sample, so the length must stay (taps+1)/2.
     */
    public double[] hl = new double[]{  -2.570549884979e-01,  -1.395198275548e-02
    											,  -2.492179994286e-03,   1.058714257293e-02
                                                ,   1.862823860953e-02,   1.713061412294e-02
                                                ,   6.566509803978e-03,  -7.993637133038e-03
                                                ,  -1.905851172572e-02,  -2.063052998619e-02
                                                ,  -1.135946079759e-02,   4.327377564457e-03
                                                ,   1.856310349647e-02,   2.362635081498e-02
                                                ,   1.624524703774e-02,  -6.515058397437e-04
                                                ,  -1.863067251589e-02,  -2.815206301510e-02
                                                ,  -2.279971275688e-02,  -4.056642201542e-03
                                                ,   1.884934015506e-02,   3.432902414756e-02
                                                ,   3.195869028375e-02,   1.008599239925e-02
                                                ,  -2.273823280337e-02,  -5.011580035639e-02
                                                ,  -5.417795870860e-02,  -2.382387220403e-02
                                                ,   3.925986879912e-02,   1.201704702894e-01
                                                ,   1.950545414562e-01,   2.399481921515e-01};
    
    private final int SmoothGoalNum = 8;
    /**
     * Inclusive limits counted in smoothed points, checked against Tduration, Tinterval and their
     * sum.
     */
    private final int TdurationRangeMax = 18;
    private final int TdurationRangeMin = 6;
    private final int TintervalRangeMax = 40;
    private final int TintervalRangeMin = 14;
    private final int TTRangeMax = 55;
    private final int TTRangeMin = 28;
    
    private boolean SmoothFlag = false;    
    private int SmoothAvgNum = 0;
    private int ResampleCount = 0;
    /**
     * Boxed Byte counters, where ++ unboxes, adds and re-boxes; UpCount and DownCount keep
     * counting past their trigger values during a long run, so each run fires only once.
     */
    private Byte RemoveNativeCount = 0;
    private Byte SumCount = 0;
    private Byte SmoothCount = 0;
    private Byte DownCount = 0,UpCount = 0,LevelCount = 0;
    private double CurrentSnoreData = 0, PreviouSnoreData = 0, MaxValue = -9999, SumValue = 0;
    /**
     * Ring of the last 8 sums; SmoothCount is the next slot to write.
     */
    private double [] SmoothSnoreData = new double[SmoothGoalNum];
    /**
     * The two timer flags choose which count runs; FirstUPDOWN makes the first trigger only arm
     * the state; CalculateFlag marks a finished duration that waits to be checked at the next
     * rise.
     */
    private boolean TdurationFlag = true, TintervalFlag = false, FirstUPDOWN = true, CalculateFlag = false;
    
    private int Tduration = 0, Tinterval = 0;
    private int RepeatCount = 0;
    private double preTdurationTime = 0;
   
    public Filter(){
    	
    } 
    
    /**
     * Stores val as the newest sample and returns the FIR output; each call advances the ring by
     * one slot, and until 63 calls have filled it the zero slots add nothing.
     */
    public double AnyFilter(double val) { 
        history[writeIndex] = val;
        double result = 0.0;
        int readIndex = writeIndex;
        int revIndex = readIndex;
        /**
         * 從頭算到尾 = 從尾算到頭
         * 第一個值跟最後一個值2者相加, 然後各自減1, 再將他們2者的相加, 依此類推
         */
        for (tap = 0; tap < taps/2; ++tap) { 
        	// revIndex starts one past the newest, at the oldest sample, and walks forward while
        	// readIndex walks back. Pass k therefore pairs the k-th newest with the k-th oldest:
        	// pass 0 pairs offsets 0 and 62, pass 30 pairs 30 and 32.
        	revIndex++;
        	if (revIndex == taps)
        		revIndex = 0;
        	result += hl[tap] * (history[readIndex] + history[revIndex]);
        	// After the last pass readIndex has stepped back 31 places to the middle sample and
        	// tap is 31, which the odd-tap step below uses.
        	if (--readIndex < 0)
        		readIndex = taps - 1;
        }
        
        /**
         * 如果 taps, 係數個數為奇數, 那中間的值則不用在進行前後相加的計算
         */
        if(taps%2 != 0)
            result += hl[tap] * history[readIndex];
        
        // Advancing after the sum means the next call overwrites what is now the oldest slot.
        writeIndex++; 
        if(writeIndex == taps)
        	writeIndex = 0; 
        
        return result;
    }  

    
    public void calculate_snoring_data(double mCurrentSnoreData){  
    	
		// Only one call in eight is processed; the others only advance ResampleCount.
		if(ResampleCount%8 == 0){			
			// Filtering signal
			CurrentSnoreData = AnyFilter(mCurrentSnoreData);

			// Choice Max
			MaxValue = MaxValue > CurrentSnoreData ? MaxValue : CurrentSnoreData;
			// Stage one keeps the largest of 10 filtered points, which span 80 raw calls; MaxValue
			// restarts at -9999 for the next group.
			RemoveNativeCount++;
			if(RemoveNativeCount == 10){			
				CurrentSnoreData = MaxValue;
				RemoveNativeCount = 0;
				MaxValue = -9999;
				
				// Recalculate 
				SumValue += CurrentSnoreData;
				// Stage two sums 10 maxima, so one sum spans 800 raw calls.
				SumCount++;
				if(SumCount == 10){
					CurrentSnoreData = SumValue;
					SumValue = 0;
					SumCount = 0;
					
					// Calculate Smooth avg
					SmoothSnoreData[SmoothCount] = CurrentSnoreData;
					SmoothCount++;
					// CurrentSnoreData still held the sum just stored; clearing it lets the loop
					// below add up the mean.
					CurrentSnoreData = 0;
					// Signal smoothing(8 pts for avg)
					if(SmoothFlag == false){
						// During warm-up the mean covers only the slots filled so far: after the
						// third sum SmoothCount is 3 and three values are averaged. Once 8 have
						// been stored it always divides by 8.
						SmoothAvgNum = SmoothCount;
					}else{
						SmoothAvgNum = SmoothGoalNum;
					}
				
					for(Byte i = 0; i < SmoothAvgNum; i++){
						CurrentSnoreData = CurrentSnoreData + SmoothSnoreData[i];
					}
					CurrentSnoreData = CurrentSnoreData/SmoothAvgNum;
					
					// Smooth Warmimg judgement
					if(SmoothCount == SmoothGoalNum){
						SmoothFlag = true;
						SmoothCount = 0;
					}
						   				
	    				
					// Level 1: Level checking for zero
				   	if(CurrentSnoreData > PreviouSnoreData){
				   		// A rise, fall or equal point resets the other two run counts. A run of 5
				   		// rises ends an interval and a run of 7 falls ends a duration.
				   		UpCount++;
				   		DownCount = 0;
				   		LevelCount = 0;
				   		if(UpCount == 5){   	
							// On the very first trigger, or when no interval is running, a rise
							// skips the range check below; that check runs only for a rise that
							// ends an interval.
							if(FirstUPDOWN == true || TintervalFlag == false){
								FirstUPDOWN = false;
								// After a level stretch stopped both timers, this rise starts a new duration.
								if (TdurationFlag == false) {
									TdurationFlag = true;
									Tduration = 0;
								}
							}else{ 
								TintervalFlag = false;
								TdurationFlag = true;
								if (CalculateFlag == true) {
									CalculateFlag = false;
									
									// Example: a duration of 10 and an interval of 20 give a sum
									// of 30, inside 6–18, 14–40 and 28–55, so RepeatCount rises. A
									// duration of 20 fails the first test and resets the count to
									// 0.
									if ((preTdurationTime>=TdurationRangeMin) && (preTdurationTime<=TdurationRangeMax)) {
										Log.i(Tag, "Get Td");
										if ((Tinterval>=TintervalRangeMin) && (Tinterval<=TintervalRangeMax)) {
											Log.i(Tag, "Get Ti");
											double TTSum = Tinterval + preTdurationTime;
											if ((TTSum>=TTRangeMin) && (TTSum<=TTRangeMax)) {
												RepeatCount++;
												Log.i(Tag, "Get TT " + RepeatCount);
											} else {
												Log.w(Tag, "TTSum: " + (TTSum/10) + " sec");
												if (RepeatCount != 0)
													Log.v(Tag, "claer");
												
												RepeatCount = 0;
											}
										} else {
											Log.w(Tag, "Tinterval: " + (Tinterval/10.0) + " sec");
											if (RepeatCount != 0)
												Log.v(Tag, "claer");
											
											RepeatCount = 0;
										}
									} else {
										Log.w(Tag, "preTdurationTime: " + (preTdurationTime/10) + " sec");
										if (RepeatCount != 0)
											Log.v(Tag, "claer");
										
										RepeatCount = 0;
									}
																	
									// Rises with CalculateFlag false and level stretches leave the
									// count alone, so four passing checks in a row set the shared
									// flag and start the count over.
									if (RepeatCount > 3) {
										Log.i(Tag, "//////////****  Snoring  ****//////////");
										DataRestore.Snoring_enable = true;
										RepeatCount = 0;
									}
								}
								
								// The new duration counts from 0 and becomes 1 when the
								// accumulator below runs for this same point.
								Tduration = 0;
							}
				   		}
				   	}else if(CurrentSnoreData < PreviouSnoreData){
				   		DownCount++;
				   		UpCount = 0;
				   		LevelCount = 0;
				   		if(DownCount == 7){
							// A fall on the very first trigger, or while no duration runs, changes
							// nothing besides FirstUPDOWN.
							if(FirstUPDOWN == true || TdurationFlag == false){
								FirstUPDOWN = false;
							}else{
								TdurationFlag = false;
								TintervalFlag = true;
								
								// The finished duration is kept for the check at the next rise of
								// 5, and the interval counts from this point.
								preTdurationTime = Tduration;
								CalculateFlag = true;
								Tinterval = 0;
							}
				   		}
				   	}else{
				   		LevelCount++;
				   		Log.i(Tag, Integer.toString(LevelCount));
				   		// Four equal points in a row stop both timers until the next rise of five
				   		// starts a duration.
				   		if(LevelCount == 4){
				   			TintervalFlag = false;
				   			TdurationFlag = false;
				   			UpCount = 0;
				   			DownCount = 0;
				   			LevelCount = 0;
				   		}
				   	}
	    		
					// Level 2: Duration accumulator
						if(TdurationFlag == true){
							// Each smoothed point adds one to whichever timer is running, so all
							// range limits are in smoothed points.
							Tduration++;
						}
						if(TintervalFlag == true){
							Tinterval++;
						}
				   	   		
					// Signal saving
						PreviouSnoreData = CurrentSnoreData;		
					}
				}
    		
    		}
    		ResampleCount++;
    		// 8000 is a multiple of 8, so wrapping keeps the one-in-eight phase and stops the int
    		// from growing.
    		if(ResampleCount >= 8000){			
    			ResampleCount = 0;
    						
    		}
    }
}
