/*
 * Backs a Bluetooth device list in which row 0 is always a search button and every other row shows
 * the name and address stored in the matching map of dt. The search button drives discovery
 * through static fields of Mat_Bluetooth_Setting_Activity, so that activity's adapter and dialog
 * must exist before any click.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalrivo.health08.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_Bluetooth_Device extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> dt;

	public Adapter_Bluetooth_Device(Context context,
			ArrayList<HashMap<String, Object>> dt) {
		this.context = context;
		this.dt = dt;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.dt.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dt.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v;
		// The map at index 0 is never read by getView, yet getCount counts it, so n devices appear
		// only when dt holds n+1 entries.
		if(position == 0){
			v = layoutInflater.inflate(R.layout.bluetooth_search_item, null);
			Button button_bluetooth_search = v.findViewById(R.id.button_bluetooth_search);
			button_bluetooth_search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Mat_Bluetooth_Setting_Activity.mBluetoothAdapter.startDiscovery();
					Mat_Bluetooth_Setting_Activity.dialog_searching.show();
					
					// Stop discovery and close the dialog after five seconds
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Mat_Bluetooth_Setting_Activity.mBluetoothAdapter.cancelDiscovery();
							Mat_Bluetooth_Setting_Activity.dialog_searching.cancel();
						}
					}, 5000);
					
				}
			});
		}
		else {
			v = layoutInflater.inflate(R.layout.bluetooth_device_item, null);
			TextView textView_bt_device_name = v
						.findViewById(R.id.textView_bt_device_name);
			TextView textView_bt_device_address = v
						.findViewById(R.id.textView_bt_device_address);
			
			// Joining with an empty string turns a missing key or a null value into the text
			// "null" instead of throwing.
			textView_bt_device_name.setText(dt.get(position).get("name") + "");
			textView_bt_device_address.setText(dt.get(position).get("address") + "");
		}
		return v;
	}

}
