/*
 * Builds the rows of a health chart list for one measurement category. Row 0 is an average header
 * and row 1 a trend header, each titled from string resources chosen by category, and rows 2 and 3
 * add body-fat-rate average and trend headers. Rows are picked only by position and category, so
 * the maps in dt serve only to size the list.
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

public class Adapter_ListView_HealthRecord extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> dt;
	private String category;
	private String features;
	
	public Adapter_ListView_HealthRecord(Context context, String category,String features, ArrayList<HashMap<String, Object>> dt) {
		this.context = context;
		this.category = category;
		this.features = features;
		this.dt = dt;
		layoutInflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		// One more row than dt holds, so with four maps getView is asked for positions 0 through
		// 4.
		return this.dt.size()+1;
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
		
		// Default for any position not matched below, such as 4 or higher: the trend layout with
		// its title left as the layout defines it.
		View v = layoutInflater.inflate(R.layout.health_graph_trend, null);
		
		if (position ==0) {
			
			// Blood pressure has its own average layout and gets no title text; every other
			// category shares health_graph_average and its average_select label.
			if (category.equals("bloodPressure")) {
				v = layoutInflater.inflate(R.layout.health_graph_average_bloodpressure,null);
			}else {
				v = layoutInflater.inflate(R.layout.health_graph_average,null);
				TextView average_select = v.findViewById(R.id.average_select);
				if (category.equals("bodyTemperature")) {
					average_select.setText(context.getResources().getString(R.string.body_temperature)+ context.getResources().getString(R.string.temperature_c));
				}else if(category.equals("bloodOxygen")){
					average_select.setText(context.getResources().getString(R.string.Blood_oxygen_value));
				}else if (category.equals("weight")) {
					average_select.setText(context.getResources().getString(R.string.weight)+context.getResources().getString(R.string.weight_kg));
				}else {
					// Any category not listed above, blood sugar included, falls through to this
					// label.
					average_select.setText(context.getResources().getString(R.string.Blood_sugar));
				}
			}
			
		}else if (position ==1) {
			v = layoutInflater.inflate(R.layout.health_graph_trend, null);
			TextView trend_select = v.findViewById(R.id.trend_select);
			if (category.equals("bodyTemperature")) {
				trend_select.setText(context.getResources().getString(R.string.body_temperature)+context.getResources().getString(R.string.trends));
			}else if (category.equals("bloodOxygen")) {
				trend_select.setText(context.getResources().getString(R.string.Blood_oxygen)+context.getResources().getString(R.string.trends));
			}else if (category.equals("weight")) {
				trend_select.setText(context.getResources().getString(R.string.weight)+context.getResources().getString(R.string.trends));
			}else if (category.equals("bloodPressure")) {
				trend_select.setText(context.getResources().getString(R.string.blood_pressure)+context.getResources().getString(R.string.trends));
			}else {
				// Unknown categories also fall back to the blood sugar trend title.
				trend_select.setText(context.getResources().getString(R.string.blood_sugar)+context.getResources().getString(R.string.trends));
			}
			
		}else if (position ==2) {
			// Rows 2 and 3 ignore category and always show body-fat-rate headers, so they appear
			// whenever dt holds at least two or three maps respectively.
			v = layoutInflater.inflate(R.layout.health_graph_average,null);
			TextView average_select = v.findViewById(R.id.average_select);
			average_select.setText(context.getResources().getString(R.string.Body_fat_rate));
		} else if (position == 3) {
			v = layoutInflater.inflate(R.layout.health_graph_trend, null);
			TextView trend_select = v.findViewById(R.id.trend_select);
			trend_select.setText(context.getResources().getString(R.string.Body_fat_rate)+context.getResources().getString(R.string.trends));
		}
		
		return v;
	}

}
