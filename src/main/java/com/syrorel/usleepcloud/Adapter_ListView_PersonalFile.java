/*
 * Shows a personal profile as a fixed list of eight label and value rows, positions 0 to 7, each
 * built from the same setting_item_general layout. The values come from static fields of
 * DataRestore rather than from dt, whose size only sets the row count, so the profile must be
 * loaded into DataRestore before the list is drawn. Several fields treat the literal string "null"
 * as not set and show a placeholder instead.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivo.health08.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_ListView_PersonalFile extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> dt;

	public Adapter_ListView_PersonalFile(Context context,
			ArrayList<HashMap<String, Object>> dt) {
		this.context = context;
		this.dt = dt;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		
		
		// The row count is dt.size() plus one, so showing all eight profile rows needs dt to hold
		// seven maps; with fewer, the later rows are never requested.
		return this.dt.size() + 1;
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
		
		DecimalFormat  df  =new  DecimalFormat( "##" );
		
		// Every matched position inflates a fresh view instead of reusing convertView, so
		// scrolling never shows a previous row's values.
		if (position == 0) {
			convertView = layoutInflater.inflate(R.layout.setting_item_general,
					null);
			TextView item_general_name = convertView
					.findViewById(R.id.item_general_name);
			TextView item_general_status = convertView
					.findViewById(R.id.item_general_status);
			item_general_name.setText(context.getResources().getString(R.string.baby_name));

			
			// The string "null", not a null reference, marks an unset name, which shows as an
			// empty value.
			if(DataRestore.baby_name.equals("null"))
			{
				item_general_status.setText("");
			}
			else
			{
				item_general_status.setText(DataRestore.baby_name);
			}
		
		
		} 
		
		
		
		
		else if (position == 1) {
			// Each row repeats the same lookup of the name and status TextViews; only the label
			// resource and the value source differ.
			convertView = layoutInflater.inflate(R.layout.setting_item_general,
					null);
			TextView item_general_name = convertView
					.findViewById(R.id.item_general_name);
			TextView item_general_status = convertView
					.findViewById(R.id.item_general_status);
			item_general_name.setText(context.getResources().getString(R.string.gender));
			

			// Only the exact value "male" shows the man label; any other value, including an unset
			// one, shows woman.
			if(DataRestore.baby_gender.equals("male"))
			{
				item_general_status.setText(context.getResources().getString(R.string.man));
			}
			else
			{
				item_general_status.setText(context.getResources().getString(R.string.woman));
			}
			
		}
		
		
		
		
		
		
		
		
		
		else if (position == 2) {
			convertView = layoutInflater.inflate(R.layout.setting_item_general,
					null);
			TextView item_general_name = convertView
					.findViewById(R.id.item_general_name);
			TextView item_general_status = convertView
					.findViewById(R.id.item_general_status);
			item_general_name.setText(context.getResources().getString(R.string.age));
			// Age is joined directly to the year unit with no space added, as height and weight
			// are to their units below.
			item_general_status.setText(DataRestore.age + context.getResources().getString(R.string.year));
		} 
		else if (position == 3) {
			convertView = layoutInflater.inflate(R.layout.setting_item_general,
					null);
			TextView item_general_name = convertView
					.findViewById(R.id.item_general_name);
			TextView item_general_status = convertView
					.findViewById(R.id.item_general_status);
			item_general_name.setText(context.getResources().getString(R.string.height));
			item_general_status.setText(DataRestore.height + context.getResources().getString(R.string.cm));
		} 
		else if (position == 4) {
			convertView = layoutInflater.inflate(R.layout.setting_item_general,
					null);		
			TextView item_general_name = convertView
					.findViewById(R.id.item_general_name);
			TextView item_general_status = convertView
					.findViewById(R.id.item_general_status);
			item_general_name.setText(context.getResources().getString(R.string.weight));
			item_general_status.setText(DataRestore.weight + context.getResources().getString(R.string.kg));
		}
		 
		else if (position == 5) {
			convertView = layoutInflater.inflate(R.layout.setting_item_general,
					null);
			TextView item_general_name = convertView
					.findViewById(R.id.item_general_name);
			TextView item_general_status = convertView
					.findViewById(R.id.item_general_status);
			item_general_name.setText(context.getResources().getString(R.string.baby_birthday));
			
			if(DataRestore.baby_birthday.equals("null"))
			{
				// An unset birthday shows the YYYY/MM/DD format as a hint in the value column.
				item_general_status.setText("YYYY/MM/DD");
			}
			else
			{
				item_general_status.setText(DataRestore.baby_birthday);
			}
		}
		

		else if (position == 6) {
			convertView = layoutInflater.inflate(R.layout.setting_item_general,
					null);
			TextView item_general_name = convertView
					.findViewById(R.id.item_general_name);
			TextView item_general_status = convertView
					.findViewById(R.id.item_general_status);
			item_general_name.setText(context.getResources().getString(R.string.Chronic_disease_history));
		
		
			if(DataRestore.disease.equals("null"))
			{
				// An unset disease history shows the null1 string resource instead of being left
				// blank.
				item_general_status.setText(context.getResources().getString(R.string.null1));
			}
			else
			{
				item_general_status.setText(DataRestore.disease);
			}
		
		}
		
		
		else if (position == 7) {
			convertView = layoutInflater.inflate(R.layout.setting_item_general,
					null);
			TextView item_general_name = convertView
					.findViewById(R.id.item_general_name);
			TextView item_general_status = convertView
					.findViewById(R.id.item_general_status);
			
			
		
			
			item_general_name.setText(context.getResources().getString(R.string.email));
			Log.i("debug","DataRestore.email:"+DataRestore.email);
			
			if(DataRestore.email.equals("null"))
			{
				
				// An unset email shows a placeholder address pattern.
				item_general_status.setText("xxxx@xxxx.xxxx");
			}
			else
			{
				item_general_status.setText(DataRestore.email);
			}
		}
		
		
		
		// For any position above 7 the convertView passed in is returned unchanged, which can be
		// null or another row's view.
		return convertView;
	}
}
