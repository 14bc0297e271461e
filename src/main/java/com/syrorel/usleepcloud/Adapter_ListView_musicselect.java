/*
 * Builds a fixed settings list of six rows from static values in DataRestore. Positions 0, 2 and 5
 * are section headers inflated from setting_item_title, and positions 1, 3 and 4 are
 * label-and-status rows from setting_item_general. The list passed in as dt sets only the number
 * of rows; the text of each row is chosen by position alone. The list must call getView again to
 * show changes in the DataRestore fields, because the status text is read only then.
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

public class Adapter_ListView_musicselect extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> dt;
	private LayoutInflater layoutInflater;
	private Context context;

	public Adapter_ListView_musicselect(Context context,
			ArrayList<HashMap<String, Object>> dt) {
		this.context = context;
		this.dt = dt;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// The count comes from dt, but getView never reads dt, so a list with fewer than six
		// entries hides the later fixed rows.
		return dt.size();
	}

	@Override
	public Object getItem(int position) {
		return dt.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TextView item_general_name, item_general_status;
		TextView item_title_name;
		// Every call inflates a new row and ignores convertView, so a recycled header view is
		// never bound as a general row, or the other way round.
		if (position == 0) {
			convertView = layoutInflater.inflate(R.layout.setting_item_title,
					null);

			item_title_name = convertView
					.findViewById(R.id.item_title_name);

			item_title_name.setText(context.getResources().getString(
					R.string.application_setting));
		} else if (position == 1) {
			convertView = layoutInflater.inflate(
					R.layout.setting_item_general, null);

			item_general_name = convertView
					.findViewById(R.id.item_general_name);
			item_general_status = convertView
					.findViewById(R.id.item_general_status);

			item_general_name.setText(context.getResources().getString(
					R.string.vibrate));
			String status = context.getResources().getString(R.string.yes);
			// The status shows yes unless alarm_vibrate is false.
			if (DataRestore.alarm_vibrate == false)
				status = context.getResources().getString(R.string.no);
			item_general_status.setText(status);
		} else if (position == 2) {
			convertView = layoutInflater.inflate(R.layout.setting_item_title,
					null);

			item_title_name = convertView
					.findViewById(R.id.item_title_name);

			item_title_name.setText(context.getResources().getString(
					R.string.baby_information));
		} else if (position == 3) {
			convertView = layoutInflater.inflate(
					R.layout.setting_item_general, null);

			item_general_name = convertView
					.findViewById(R.id.item_general_name);
			item_general_status = convertView
					.findViewById(R.id.item_general_status);

			item_general_name.setText(context.getResources().getString(
					R.string.baby_name));
			// The literal string "null" is treated as no name, so the status is left blank rather
			// than showing that word.
			if (DataRestore.baby_name.equals("null"))
				item_general_status.setText("");
			else
				item_general_status.setText(DataRestore.baby_name);
		} else if (position == 4) {
			convertView = layoutInflater.inflate(
					R.layout.setting_item_general, null);

			item_general_name = convertView
					.findViewById(R.id.item_general_name);
			item_general_status = convertView
					.findViewById(R.id.item_general_status);

			item_general_name.setText(context.getResources().getString(
					R.string.gender));

			// Any gender value other than exactly "male", including an unset one, is displayed as
			// woman.
			if (DataRestore.baby_gender.equals("male")) {
				item_general_status.setText(context.getResources().getString(
						R.string.man));
			} else {
				item_general_status.setText(context.getResources().getString(
						R.string.woman));
			}

		} else if (position == 5) {
			convertView = layoutInflater.inflate(R.layout.setting_item_title,
					null);

			item_title_name = convertView
					.findViewById(R.id.item_title_name);

			item_title_name.setText(context.getResources().getString(
					R.string.alarm_setting));
		}

		// Positions above 5 match no branch and return the convertView the list passed in,
		// unchanged.
		return convertView;
	}
}
