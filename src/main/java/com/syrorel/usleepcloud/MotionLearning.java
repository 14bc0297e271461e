/*
 * Finds alternating highs and lows in a stream of integer samples and turns qualifying swings into
 * gesture and breathing alarms. InputPoint keeps a three-sample window and walks a stage machine.
 * Stage 1 seeks the first high, stage 2 a low more than 150 below the current high, and stage 3 a
 * high more than 150 above the last low. Each accepted low sets now_delta, flashes the peak view
 * and runs the nod, pat, head-shake, cough and apnea checks, which count matching swings in time
 * windows and latch flags. Callers poll these with isNod and the like and reset them with
 * clearAlarm or clearApnea.
 */
package com.syrorel.usleepcloud;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.Date;

public class MotionLearning {
	private int[] data = new int[3];
	private int slop1, slop2, counter, stage;
	private int ConditionSlop = 0;
	private int ConditionMotion_max = 5000;
	private int ConditionMotion_min = 150;
	private int peak_Hi_y1 = 0, peak_Lo_y1 = 0;
	private int final_Hi_y = 0, final_Lo_y = 0;
	/**
	 * FT stays 1 until the first low is accepted; H and L mark a new low or high for isMotion to
	 * consume.
	 */
	private int Y1 = 0, Y2 = 0, Y3 = 0,FT = 1, L = 0, H = 0;
	/**
	 * Static, so other classes see it; 1 marks a low that ended a swing into a new high, and the
	 * gesture checks act only then.
	 */
	public static int Peak = 0;
	private int delta_Y = 0;
	
	private int now_delta;
	public static Date D_Nod_1_start = null, D_Pat_1_start = null, D_Cough_1_start = null, D_ShookHead_1_start = null, D_Apnea_1_start = null;
	private int Nod_last_PPV, Pat_last_PPV, ShookHead_last_PPV, ShookHead_last_Hi, Cough_last_PPV, Cough_last_Hi, Apnea_last_PPV;
	public static int Nod_counter = 0, Pat_counter = 0, ShookHead_counter = 0, Cough_counter = 0;
	private boolean statusNod = false, statusPat = false, statusShookHead = false, statusCough = false, Nod_plus = false, Pat_plus = false, ShookHead_plus = false;
	private Date D_Cough_last = null, Cough_w1 = null, Cough_w2 = null;
	private boolean Cough_stage1 = false, statusApnea = false;
	private Date D_Calibrate = null;
	
	//===== initial =====
	public MotionLearning() {
		init();		
	}
	/**
	 * Resets only the peak tracking and the reference swings; status flags and counters are left
	 * for clearAlarm and clearApnea.
	 */
	public void init() {		
		slop1 = 0;
		slop2 = 0;
		counter = 0;
		// ===== step1 =====
		stage = 1;
		peak_Hi_y1 = 60000;
		peak_Lo_y1 = 50000;
		final_Hi_y = 0;
		final_Lo_y = 0;
		Y1 = 0;
		Y2 = 0;
		Y3 = 0;
	    FT = 1;
		L = 0;
		H = 0;
		Peak = 0;
		// ===== step3 =====
		delta_Y = 0;
		Nod_last_PPV = -1;
		Pat_last_PPV = -1;
		ShookHead_last_PPV = Cough_last_PPV = Apnea_last_PPV = -1;
	} 
	
	public void InputPoint(int y) {		
		// The first three calls only fill the window. Detection starts on the fourth call, whose
		// shift drops the first sample, so the window of samples 1–3 is never tested. For example,
		// the window 100, 300, 200 gives slopes 200 and -100, which marks a high at 300.
		if (counter < 3) {			
			data[counter] = y;
			counter++;			
		} else {			
			data[0] = data[1];
			data[1] = data[2];
			data[2] = y;
			
			//以前二點為斜率，再推算其斜率間的差
			slop1 = data[1] - data[0];
			slop2 = data[2] - data[1];
			//判斷peak要在+到-且差值要大於條件之值的狀況
			if (stage == 1 && slop1 >= 0 && slop2 < 0 && slop1 - slop2 > ConditionSlop) 
			{
				//紀錄Hi[y]
				Y1 = data[1];
				peak_Hi_y1 = Y1;	
				// final_Hi_y equals peak_Hi_y1 here, so the low that follows a stage-1 high gets
				// Peak 0 and the gesture checks skip it.
				final_Hi_y = peak_Hi_y1;
				if (FT == 0) {
				}
				Peak = 1;
				stage = 2;		
			}//判斷peak要在-到+且差值要大於條件之值的狀況
			else if (stage == 2 && slop1 <= 0 && slop2 > 0 && slop2 - slop1 > ConditionSlop) 
			{
				//紀錄Lo[y]
				Y2 = data[1];				
				// With a high of 1000, a low of 840 (drop 160) is accepted, while a low of 860
				// (drop 140) is not.
				if (peak_Hi_y1 - Y2 > ConditionMotion_min) {
					peak_Lo_y1 = Y2;
					if (peak_Hi_y1 != final_Hi_y) {
						Peak = 1;
					} else {
						Peak = 0;
					}
					final_Hi_y = peak_Hi_y1;
					// ===== step2 == L-PEAK ===
					L = 0;
					H = 1;
					// With FT at 0, every later rejected low goes back to stage 3 instead of stage
					// 1.
					FT = 0;
					stage = 3;
					// final_Lo_y is the low before the latest high, so this is the rise into that
					// high: low 1000, high 1800, then low 1200 gives 800.
					now_delta = final_Hi_y - final_Lo_y;
									
					if (Peak == 1) {
						// setText touches a view, so InputPoint has to run on the main thread.
						MainActivity.textView_Peak_Value.setText(Integer.toString(now_delta));

					    new View_Peak_Thread().start();
					}	
					
					check_calibrate();
					
					if (DataRestore.alarm_nod_index > 0) {
						check_Nod();	
					}
					if (DataRestore.alarm_pat_index > 0) {
						check_Pat();		
					}		
					if (DataRestore.alarm_shookhead_index > 0) {
						check_ShookHead();					
					}					
					if (DataRestore.alarm_cough_enable == true) {
						check_Cough();					
					}					
					check_Apnea();					
					

				} else {
					// Before any low is accepted, a rejected low restarts the hunt for a high;
					// afterwards stage 3 looks for a high above the last accepted low.
					if (FT == 1) {
						stage = 1;
					} else {
						stage = 3;
					}
				}
			}//判斷peak要在+到-且差值要大於條件之值的狀況
			else if(stage == 3 && slop1 >= 0 && slop2 < 0 && slop1 - slop2 > ConditionSlop)
			{
				Y3 = data[1];
				if (Y3 - peak_Lo_y1 > ConditionMotion_min) 
				{
					peak_Hi_y1 = Y3;
					final_Lo_y = peak_Lo_y1;
					// ===== step2 == L-PEAK ===
					L = 1;
					H = 0;
				}
				stage = 2;
			}
		}
	}
	private void check_calibrate() {
		if (MainActivity.motion_learning_enable == false) {
			Nod_counter = 0;
			ShookHead_counter = 0;
			Pat_counter = 0;	
		}		
	}

	/**
	 * Counts swings that rise 501–2999 above the reference. The reference moves only on a
	 * non-matching swing, so a run of matches all compare with one baseline. A match more than
	 * 4000 ms after the first restarts the count at 1, and the fourth match within that time
	 * latches statusNod. For example, with reference 1000, swings of 1800 at 0, 1, 2 and 3 s latch
	 * it.
	 */
	private void check_Nod() {
		if (Nod_last_PPV == -1) {
			Nod_last_PPV = now_delta;	
		}
		if (Peak == 1) {
			Log.v("MotionLearning", "點頭 now_delta " + Integer.toString(now_delta) + " , last_PPV "  + Integer.toString(Nod_last_PPV) + " , " + Integer.toString(now_delta - Nod_last_PPV));
			if (now_delta - Nod_last_PPV > 500 && now_delta - Nod_last_PPV < 3000) {
				Log.w("MotionLearning", "點頭 now_delta " + Integer.toString(now_delta) + " , last_PPV "  + Integer.toString(Nod_last_PPV) + " , " + Integer.toString(now_delta - Nod_last_PPV));
			} else {
				Nod_last_PPV = now_delta;
				return;
			}
			if (statusNod == false) {
				Nod_counter ++;
				Nod_plus = true;
				if (Nod_counter == 1) {
					D_Nod_1_start = null;
					D_Nod_1_start = new Date();
				} else {
					Date D_Node_2 = new Date();									
					Long ut1 = D_Nod_1_start.getTime();
					Long ut2 = D_Node_2.getTime();
					Long timeP = ut2 - ut1;
					Log.w("MotionLearning", "點頭 timeP " + Long.toString(timeP));

					if (timeP > 4000) {
						D_Nod_1_start = null;
						D_Nod_1_start = new Date();
						Nod_counter = 1;
					} else if (Nod_counter >= 4) {
						statusNod = true;
						Log.v("MotionLearning", "點頭 true");
					}					
				}
			}
		}		
	}
	/**
	 * Works like check_Nod, with these differences: a swing matches on its own size, 301–1000; any
	 * other swing also zeroes the count; the window is 5000 ms; and the fourth match latches
	 * statusPat.
	 */
	private void check_Pat() {
		if (Pat_last_PPV == -1) {
			Pat_last_PPV = now_delta;	
		}
		if (Peak == 1) {
			Log.v("MotionLearning", "拍打 now_delta " + Integer.toString(now_delta) + " , Pat_last_PPV "  + Integer.toString(Pat_last_PPV) + " , " + Integer.toString(now_delta - Pat_last_PPV));
			if (now_delta > 300 && now_delta <= 1000) {
				Log.w("MotionLearning", "拍打 now_delta " + Integer.toString(now_delta) + " , Pat_last_PPV "  + Integer.toString(Pat_last_PPV) + " , " + Integer.toString(now_delta - Pat_last_PPV));
			} else {
				Pat_last_PPV = now_delta;
				Pat_counter = 0;
				return;
			}			
			if (statusPat == false) {
				Pat_counter ++;
				Pat_plus = true;
				if (Pat_counter == 1) {
					D_Pat_1_start = null;
					D_Pat_1_start = new Date();
				} else {
					Date D_Pat_2 = new Date();									
					Long ut1 = D_Pat_1_start.getTime();
					Long ut2 = D_Pat_2.getTime();
					Long timeP = ut2 - ut1;
					Log.w("MotionLearning", "拍打 timeP " + Long.toString(timeP));

					if (timeP > 5000) {
						D_Pat_1_start = null;
						D_Pat_1_start = new Date();
						Pat_counter = 1;
					} else if (Pat_counter >= 4) {
						statusPat = true;
						Log.v("MotionLearning", "拍打 true");
					}	
					
				}			
			}
		}	
	}
	/**
	 * A swing matches when it is 5001–10000 and at least 3000 above the reference; two matches
	 * within 10000 ms latch statusShookHead.
	 */
	private void check_ShookHead() {
		if (ShookHead_last_PPV == -1) {
			ShookHead_last_PPV = now_delta;
			ShookHead_last_Hi = peak_Hi_y1;
		}
		if (Peak == 1) {
			if (now_delta - ShookHead_last_PPV >= 3000 && now_delta > 5000 && now_delta <= 10000) {
			} else {
				ShookHead_last_PPV = now_delta;	
				ShookHead_last_Hi = peak_Hi_y1;
				return;
			}
			if (statusShookHead == false) {
				ShookHead_counter ++;
				ShookHead_plus = true;
				if (ShookHead_counter == 1) {
					D_ShookHead_1_start = null;
					D_ShookHead_1_start = new Date();
				} else {					
					Date D_ShookHead_2 = new Date();									
					Long ut1 = D_ShookHead_1_start.getTime();
					Long ut2 = D_ShookHead_2.getTime();
					Long timeP = ut2 - ut1;
					if (timeP > 10000) {
						D_ShookHead_1_start = null;
						D_ShookHead_1_start = new Date();
						ShookHead_counter = 1;
					} else if (ShookHead_counter >= 2) {
						statusShookHead = true;
						Log.v("MotionLearning", "搖頭 true");
					}
				}										
			}
		}
	}
	/**
	 * A two-step pattern. A swing whose fall from the high to this low exceeds 2000 opens a
	 * window, and a later swing over 2500 closes it. A window closed within 2000 ms counts as one
	 * cough, unless the last counted cough was under 5000 ms ago. Three counts within 60000 ms
	 * latch statusCough.
	 */
	private void check_Cough() {
		if (Cough_last_PPV == -1) {
			Cough_last_PPV = now_delta;
			Cough_last_Hi = peak_Hi_y1;
		}
		if (Peak == 1) {		
			if (Cough_stage1 == false && final_Hi_y - peak_Lo_y1 > 2000) {
				Cough_stage1 = true;
				Cough_w1 = null;
				Cough_w1 = new Date();					
			} else if (Cough_stage1 == true && now_delta > 2500) {
				Cough_stage1 = false;
				Cough_w2 = null;
				Cough_w2 = new Date();					
				Long t_Cough_w1 = Cough_w1.getTime();
				Long t_Cough_w2 = Cough_w2.getTime();
				Long t_length = t_Cough_w2-t_Cough_w1;
				if (t_length <= 2000) {
					if (D_Cough_last != null) {
						Date D_Cough_2 = new Date();									
						Long ut1 = D_Cough_last.getTime();
						Long ut2 = D_Cough_2.getTime();
						Long timeP = ut2 - ut1;
						if (timeP < 5000) {
							return;
						}
					}
					if (statusCough == false) {
						Cough_counter ++;
						D_Cough_last = null;
						D_Cough_last = new Date();
						if (Cough_counter == 1) {
							D_Cough_1_start = null;
							D_Cough_1_start = new Date();
						} else {
							Date D_Cough_2 = new Date();									
							Long ut1 = D_Cough_1_start.getTime();
							Long ut2 = D_Cough_2.getTime();
							Long timeP = ut2 - ut1;
							if (timeP > 60000) {
								D_Cough_1_start = null;
								D_Cough_1_start = new Date();
								Cough_counter = 1;
							} else if (Cough_counter >= 3) {
								statusCough = true;
								Log.v("MotionLearning", "咳嗽 true");									
							}
						}
					}
				}
			} else {
				Cough_last_PPV = now_delta;
				Cough_last_Hi = peak_Hi_y1;
			}
		}		
	}	
	
	private void check_Apnea() {
		if (Apnea_last_PPV == -1) {
			Apnea_last_PPV = now_delta;
		}
		if (Peak == 1) {
			// A swing counts when it is more than 300 below the reference, between 91 and 249, and
			// BR_reset is at least 25. The reference is not moved while swings match. The first
			// match stamps the start time. The flag is set once the elapsed time exceeds 15, 45 or
			// 75 s, for apnea_time 30, 60 or any other value (seconds, as the settings page stores
			// it). Any other swing clears the start time.
			if (now_delta - Apnea_last_PPV < -300 && now_delta > 90 && now_delta < 250 && MainActivity.BR_reset >= 25) {
				Log.w("MotionLearning", "Apnea now_delta " + Integer.toString(now_delta) + " , last_PPV "  + Integer.toString(Apnea_last_PPV) + " , " + Integer.toString(now_delta - Apnea_last_PPV));
				
				if (statusApnea == false) {
					if (D_Apnea_1_start == null) {
						D_Apnea_1_start = null;
						D_Apnea_1_start = new Date();
					} else {
						Date D_Apnea_2 = new Date();									
						Long ut1 = D_Apnea_1_start.getTime();
						Long ut2 = D_Apnea_2.getTime();
						Long timeP = ut2 - ut1;
						Log.w("MotionLearning", "Apnea timeP " + Long.toString(timeP));
						int time_temp = 0;
						if (DataRestore.apnea_time == 30) {
							time_temp = 15000;
						} else if (DataRestore.apnea_time == 60) {
							time_temp = 45000;
						} else {
							time_temp = 75000;
						}
						// For example, with apnea_time 60, matches at 0 s and 46 s give 46000,
						// which exceeds 45000.
						if (timeP > time_temp) {							
							statusApnea = true;
						}
					}
				}
			} else {
				D_Apnea_1_start = null;
				Apnea_last_PPV = now_delta;
			}
		}
	}	 
		
	/**
	 * Consumes the H flag set by an accepted low, so it returns true at most once per low, and
	 * only when final_Hi_y - final_Lo_y exceeds 5000, for example 9000 - 3000 = 6000. A pending L
	 * flag is just cleared.
	 */
	public boolean isMotion () {
		boolean ISMOTION = false;
		
		if (H == 1) {
			delta_Y = final_Hi_y - final_Lo_y;
			if (delta_Y > ConditionMotion_max) {
				ISMOTION = true;
			}		
			H = 0;
		} else if (L == 1) {
			L = 0;
		}
		return ISMOTION;
	}
	public void Delta_Y() {
		delta_Y = final_Hi_y - final_Lo_y;
		// Clears the static Peak after the first low, so other readers see 0 until a new high is
		// found.
		if (Peak == 1 && FT == 0) {
			Log.i("MotionLearning", "final_Hi_y "+Integer.toString(final_Hi_y)+" , final_Lo_y "+Integer.toString(final_Lo_y)+" , "+Integer.toString(delta_Y));
			Peak = 0;
		}
	} 
	
    public boolean isNod() {
        return statusNod;
    }    
    public boolean isPat() {
        return statusPat;
    }   
    public boolean isShookHead() {
        return statusShookHead;
    }    
    public boolean isCough() {
        return statusCough;
    }
    /**
     * Reference swings are kept; apnea has its own clearApnea.
     */
    public void clearAlarm() {
    	statusNod = false;
    	statusPat = false;
    	statusShookHead = false;
    	statusCough = false;
    	
    	Nod_counter = 0;
    	Pat_counter = 0;
    	ShookHead_counter = 0;
    	Cough_counter = 0;    	
    }
    

    public boolean isApnea() {
        return statusApnea;
    }
    public void clearApnea() {
    	statusApnea = false;
    }
	
	/**
	 * Bound to the Looper of the constructing thread; what 0 shows the peak view and what 1 hides
	 * it.
	 */
	@SuppressLint("HandlerLeak")
    private Handler View_Peak_Handler = new Handler(){ 
		@Override
		public void handleMessage(Message msg) { 
			switch(msg.what) { 
				case 0: 
					MainActivity.view_motion_learning_peak.setVisibility(View.VISIBLE);
					break;					
				case 1: 
					MainActivity.view_motion_learning_peak.setVisibility(View.INVISIBLE);
					break;					
			} 
		} 
	};
	
	/**
	 * Shows the peak view, waits about 300 ms, then hides it; a fresh Message is built for each
	 * send because a queued Message can't be sent again.
	 */
	class View_Peak_Thread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();   
			msg.what = 0;
			View_Peak_Handler.sendMessage(msg);

			try {
				sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			msg = new Message();   
			msg.what = 1;
			View_Peak_Handler.sendMessage(msg);  
		}
	}
}
