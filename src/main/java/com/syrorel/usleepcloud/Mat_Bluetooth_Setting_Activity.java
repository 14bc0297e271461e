/*
 * Lists nearby Bluetooth devices whose name contains SmartBabyMat and connects to the one the user
 * taps. A receiver registered in onCreate adds each ACTION_FOUND match to dt and rebuilds the list
 * adapter. A tap stores the address in DataRestore, MainActivity.sleepMat and the SP preferences.
 * Six seconds later it calls MainActivity.connect, closes the dialog and finishes the activity.
 * The receiver is removed through one guarded method, called from the connect path, Back and
 * onDestroy.
 */
package com.syrorel.usleepcloud;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.health08.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class Mat_Bluetooth_Setting_Activity extends Activity {
	/**
	 * Shared default adapter, fetched once when the class loads.
	 */
	static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
	static Dialog dialog_searching;			// 搜尋情況Dialog

	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final UUID MY_UUID_2 = UUID.fromString("0000110B-0000-1000-8000-00805F9B34FB");
	private static final UUID MY_UUID_3 = UUID.fromString("00001108-0000-1000-8000-00805F9B34FB");
	Adapter_Bluetooth_Device mAdapter_Bluetooth_Device;
	/**
	 * Rows behind the list: row 0 is the 搜尋 header and each later row maps name and address for
	 * one found device, so a list position is also an index into dt.
	 */
	ArrayList<HashMap<String, Object>> dt = null;
	boolean receiverRegistered;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mat_bluetooth_setting_layout);
        dialog_searching = new Dialog(this,R.style.FullHeightDialog);
        dialog_searching.setContentView(R.layout.dialog_progress_message);
        dialog_searching.setCanceledOnTouchOutside(false);       
        // The same TextView shows the searching text and, after a tap, the connecting text.
        final TextView message = dialog_searching.findViewById(R.id.textView_progress_message);
        message.setText("搜尋中...");
        
     	dt = new ArrayList<HashMap<String, Object>>();
     	HashMap<String, Object> header = new HashMap<String, Object>();   
     	header.clear();
        header.put("title", "搜尋");       
     	dt.add(header);	
         
        //註冊Receiver來獲取藍芽裝置相關的結果
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter); // 不要忘了unregisterReceiver之后一定要反注册
        // Set right after registering so unregisterReceiverOnce knows there is a receiver to
        // remove.
        receiverRegistered = true;

        ListView listView_bluetooth_device = findViewById(R.id.listView_bluetooth_device);
        
        mAdapter_Bluetooth_Device = null;
        // The list starts with only the header row.
        mAdapter_Bluetooth_Device = new Adapter_Bluetooth_Device(this, dt);
        listView_bluetooth_device.setAdapter(mAdapter_Bluetooth_Device);  
        mAdapter_Bluetooth_Device.notifyDataSetChanged();
        
		listView_bluetooth_device.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, 
									long id) {
				// Position 0 is the header row, which has no address.
				if(position != 0){
					message.setText("連線中...");
					dialog_searching.show();
					
			        DataRestore.connect_address = (String) dt.get(position).get("address");
					
			        // 以代號形式取得此藍芽的裝置位置
					MainActivity.sleepMat.connectingMacAddress = DataRestore.connect_address;
					mBluetoothAdapter.getRemoteDevice(DataRestore.connect_address);
					
					// The catch covers only posting the Runnable; anything thrown inside run()
					// happens later on the main thread, outside this try.
					try{
			        	Handler handler = new Handler(); 
			            // The connect runs 6 seconds after the tap, on the main thread. The
			            // receiver is unregistered and the activity finished on this path or on
			            // Back, whichever comes first (onDestroy unregisters it otherwise).
			            handler.postDelayed(new Runnable() { 
			                public void run() { 
			                	MainActivity.connect();
			                	
								dialog_searching.cancel();
								unregisterReceiverOnce();
								Toast.makeText(Mat_Bluetooth_Setting_Activity.this, "連線成功", Toast.LENGTH_SHORT).show();	
								Mat_Bluetooth_Setting_Activity.this.finish();
			                } 	               		                
			             } , 6000); // 6秒後執行Runnable中的run方法		
					}					
					catch(Exception e) {
						e.printStackTrace();
						Toast.makeText(Mat_Bluetooth_Setting_Activity.this, "連線失敗", Toast.LENGTH_SHORT).show();	
					}	    			  

			        // The address is saved at tap time, before the delayed connect runs and
			        // whatever its result; commit writes synchronously.
			        SharedPreferences sp = getSharedPreferences("SP", Activity.MODE_PRIVATE);
    				SharedPreferences.Editor editor = sp.edit();
    				editor.putString("connect_address", DataRestore.connect_address);
    				editor.commit();
				}
				
				
				
			}
		  });
    }
    
    //写一个广播监听器
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onCreate delivers only discovery results, which this check
            // selects.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            	
            	//找到装置
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);   
                //取得設備位置
                if (device.getName() != null && device.getName().indexOf("SmartBabyMat")>-1){
                	//將曾經先填好內容的集合清空
               		HashMap<String, Object> item = new HashMap<String, Object>();  
               		item.clear();
               		item.put("title", "");
               		item.put("name", device.getName());
               		item.put("address", device.getAddress());
               		// Entries are appended with no check for an address already in dt, so a device
               		// reported twice gets two rows.
               		dt.add(item);
               		// Each match builds a new adapter over the same dt and sets it on the list
               		// again.
               		mAdapter_Bluetooth_Device =null;
               		mAdapter_Bluetooth_Device = new Adapter_Bluetooth_Device(Mat_Bluetooth_Setting_Activity.this, dt);
                	
                	ListView listView_bluetooth_device = findViewById(R.id.listView_bluetooth_device);
                    listView_bluetooth_device.setAdapter(mAdapter_Bluetooth_Device);  
                    mAdapter_Bluetooth_Device.notifyDataSetChanged(); 
                }
                
            }
    	}
    	
    };
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
	 	boolean ret_boolean;
	 	
	 	// Back unregisters and finishes here, returning true so the default handling does not also
	 	// run.
	 	if (keyCode == KeyEvent.KEYCODE_BACK)
	 	{
	 		unregisterReceiverOnce();
	 		Mat_Bluetooth_Setting_Activity.this.finish();			        			
	 		ret_boolean = true;
	 	}
	 	else
	 		ret_boolean = super.onKeyDown(keyCode, event);
	 	
	 	return ret_boolean;
	 }

    @Override
    protected void onDestroy() {
        unregisterReceiverOnce();
        super.onDestroy();
    }

    /** The receiver goes once: by the delayed connect, Back or onDestroy, whichever comes first. */
    private void unregisterReceiverOnce() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag keeps a second call from reaching it.
        if (receiverRegistered)
            unregisterReceiver(mReceiver);
        receiverRegistered = false;
    }
}
