/*
 * Fills a sleep log list with one row per map in dt, showing that map's DateName, DayTime and
 * NightTime values in a week-item layout that is recycled across rows.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivo.health08.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_ListView_Month extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> dt;

	public Adapter_ListView_Month(Context context, ArrayList<HashMap<String, Object>> dt) {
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
		// A recycled row is reused as is; all three texts are overwritten below, so no value from
		// the row's earlier position stays visible.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.sleeplog_list_week_item,null);
		}
		
		// The month rows look up their views by the week layout's ids.
		TextView textView_sleeplog_month_nameofday = convertView.findViewById(R.id.textView_sleeplog_week_nameofday);
		TextView textView_sleeplog_month_daytime = convertView.findViewById(R.id.textView_sleeplog_week_daytime);
		TextView textView_sleeplog_month_nighttime = convertView.findViewById(R.id.textView_sleeplog_week_nighttime);
		
		
		
		// Values are joined with an empty string, so a missing key shows as the text "null".
		textView_sleeplog_month_nameofday.setText(dt.get(position).get("DateName")+"");
		textView_sleeplog_month_daytime.setText(dt.get(position).get("DayTime")+"");
		textView_sleeplog_month_nighttime.setText(dt.get(position).get("NightTime")+"");
		
		return convertView;
	}

}
