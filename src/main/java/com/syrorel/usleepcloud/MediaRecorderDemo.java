/*
 * Captures 16-bit mono microphone audio at 8000 Hz on a background thread and passes every kept
 * sample to a Filter's calculate_snoring_data. startRecord raises the volatile isRecording flag
 * and starts a RecordThread over the AudioRecord built in the constructor. stopRecord lowers the
 * flag, so the loop ends and the thread stops the recorder. updateMicStatus and run_Algorithm form
 * a second path that reads peak amplitude from a MediaRecorder and reposts a timer on a Handler.
 */
package com.syrorel.usleepcloud;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class MediaRecorderDemo {

	public static final int MAX_LENGTH = 1000 * 60 * 10;// 最大录音时长1000*60*10;
	/**
	 * Sample rate in Hz. The same rate, channel and encoding go to both getMinBufferSize and the
	 * AudioRecord, so the buffer size matches the stream.
	 */
	static final int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private Date start_time = null;
	/**
	 * Time of the latest rise above 65 dB and of the latest fall back to 65 dB or below;
	 * updateMicStatus measures the gap from the fall to the next rise.
	 */
	private Date snoring_t_start = null, snoring_t_end = null;
   	private final int status_db_low = 1, status_db_high = 2;
   	private int status_db = status_db_low; //1:low  2:high
   	/**
   	 * Reset to 0 by any gap outside 1400–4000 ms and after reaching 4; gaps seen during other
   	 * sleep statuses leave it unchanged.
   	 */
   	private int snoring_check_counter = 0;
   	private ArrayList<short[]> inBuf = new ArrayList<short[]>(); //in
	/**
	 * Volatile so the recording thread sees the write from stopRecord and leaves its loop.
	 */
	private volatile boolean isRecording = false;
	private Filter mFilter = new Filter();
	private String TAG = "MediaRecord";
	AudioRecord audioRecord;
	RecordThread mRecordThread;
	int recBufSize;	// 声明recoordBufffer的大小字段
	
	private MediaRecorder mMediaRecorder;
    private long startTime;
	private long endTime;

	private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
        }
    };
    
    
    /**
     * Reference amplitude for the decibel formula; with BASE 1, a peak amplitude of 2000 gives 20
     * * log10(2000) ≈ 66 dB, just over the 65 dB threshold.
     */
    private int BASE = 1;
    private int SPACE = 200;// 间隔取样时间
    private int ADC_Interval = 1; 

    private String filePath;

    public MediaRecorderDemo() {
        recBufSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, audioEncoding);	
    	audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				channelConfiguration, audioEncoding, recBufSize);	
        
        filePath = "/dev/null";
    }
      
    public MediaRecorderDemo(File path) {
    	recBufSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, audioEncoding);	
    	audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				channelConfiguration, audioEncoding, recBufSize);
        
        filePath = path.getAbsolutePath();
    }

    public void startRecord() {
    	   isRecording  = true;
        mRecordThread = new RecordThread(audioRecord, recBufSize);
    	mRecordThread.start();
    }

    public long stopRecord() {
    	// The thread sees this only after its current blocking read returns, and then stops the
    	// AudioRecord itself.
    	isRecording = false;
       	inBuf.clear();
        if (mMediaRecorder == null)
            return 0L;
        endTime = System.currentTimeMillis();
        Log.i("ACTION_END", "endTime" + endTime);
        mMediaRecorder.stop();
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = null;
        Log.i("ACTION_LENGTH", "Time" + (endTime - startTime));
        return endTime - startTime;
    }
    
    /**
     * 录音线程
     */
    class RecordThread extends Thread {
    	private AudioRecord audioRecord;
    	private int recBufSize;
    	private int rateX = 1;
    	private int count = 0;

    	public RecordThread(AudioRecord audioRecord, int recBufSize) {
    		this.audioRecord = audioRecord;
    		this.recBufSize = recBufSize;
    	}

    	@Override
    	public void run() {
    		try {
    			short[] buffer = new short[recBufSize];
    			audioRecord.startRecording();// 开始录制
    			 
    			while (isRecording) {
    				// 从MIC保存数据到缓冲区
    				int bufferReadResult = audioRecord.read(buffer, 0, recBufSize);
    				// Keeps bufferReadResult / rateX samples taken at indices 0, rateX, 2*rateX
    				// and so on; for example, 640 read with rateX 2 keeps 320, from indices 0, 2,
    				// 4. A negative error code from read gives a negative length, which throws and
    				// ends the thread through the catch below.
    				short[] tmpBuf = new short[bufferReadResult/rateX];
     				for(int i = 0, ii = 0; i < tmpBuf.length; i++, ii = i * rateX) {
     					tmpBuf[i] = buffer[ii];
     				}
     				synchronized (inBuf) {
 						for(int i = 0; i < tmpBuf.length; i++) mFilter.calculate_snoring_data(tmpBuf[i]);
     			   	}
    			}
    			audioRecord.stop();// 录制结束
    		} catch (Throwable t) {
    			t.printStackTrace();
    		}
    	}
    };
    
    /**
     * Two-state edge detector on the decibel level: a fall to 65 dB or below stamps snoring_t_end,
     * and the next rise above 65 dB measures the gap from it. For example, a fall at 10.0 s and a
     * rise at 12.5 s give 2500 ms, inside 1400–4000, so during sleep status 1–3 the counter rises.
     * The fourth counted gap sends 0x03E9 through MainActivity.sendData and restarts the count.
     */
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            double ratio = (double)mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            // Ratios of 1 or less would give 0, a negative value or minus infinity from log10, so
            // they stay at 0 dB.
            if (ratio > 1)
                db = 20 * Math.log10(ratio);
            Log.d(TAG, "分贝值：" + db);

            if (status_db == status_db_low) {
       	   		if (db > 65) {     	   		
       	   			snoring_t_start = new Date();
               		status_db = status_db_high;
               		Log.i(TAG, "status_db_high");
                   	long L_start = snoring_t_start.getTime();
                   	long L_end = snoring_t_end.getTime(); 
                   	long L_interval = L_start - L_end;
                   	Log.i(TAG, "L_interval："+Long.toString(L_interval));                   
                   	if ((L_interval >= 1400) && (L_interval <= 4000))
                   	{         	               	     
                   		if ((DataRestore.SleepStatus_now == 3) || (DataRestore.SleepStatus_now == 1) || (DataRestore.SleepStatus_now == 2)) {
    	            		snoring_check_counter ++;
    	            		Log.i(TAG, "Snoring Check Count "+Integer.toString(snoring_check_counter));
                   		}
                   		
                   		if (snoring_check_counter >= 4) {
                   			MainActivity.sendData(0x03E9);
                   			Log.i(TAG, "Snoring !!");
       	            		snoring_check_counter = 0;
                   		}
                   	} else {
    	            	snoring_check_counter = 0;
                   	}   	               	
                   	snoring_t_start = null;
                   	snoring_t_end = null;
               		
       	   		}
            } else if (status_db == status_db_high) {
       	   		if (db <= 65) {     	   		
       	   			snoring_t_end = new Date();
               		status_db = status_db_low;
               		Log.i(TAG, "status_db_low");
       	   		}           		
            }  
	           
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }
    
    private void run_Algorithm() {	
    	mFilter.calculate_snoring_data(mMediaRecorder.getMaxAmplitude());
	    
	    mHandler.postDelayed(mUpdateMicStatusTimer, ADC_Interval);
	
    }
    
}
