package com.syrorel.usleepcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrivo.health08.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the networks the BRE found. Each row of dt holds "SSID" and "clicked" ("true" for the
 * chosen row, which is highlighted). The list is kept by reference, so the screen refills it in
 * place and notifies.
 */
public class Adapter_ListView_BRE_WiFi extends ArrayAdapter<HashMap<String, Object>> {
	private LayoutInflater layoutInflater;

	public Adapter_ListView_BRE_WiFi(Context context,
			ArrayList<HashMap<String, Object>> dt) {
		super(context, R.layout.bre_wifi_list_item, dt);
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = layoutInflater.inflate(R.layout.bre_wifi_list_item, null);
		TextView textView_wifi_ssid = v.findViewById(R.id.textView_wifi_ssid);
		textView_wifi_ssid.setText(getItem(position).get("SSID") + "");
		if ("true".equals(getItem(position).get("clicked"))) {
			v.setBackgroundColor(0xFF9FC5F8);
		}
		return v;
	}

}
