/*
 * Shows one conversation thread as a list of messages, each taken from
 * DataRestore.reply_history_download[position]. Column 0 picks the bubble layout and column 1
 * gives the message text. dt supplies only the row count, so the static array must have at least
 * as many rows as dt.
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

public class Adapter_ListView_reply_history_content extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> dt;
	private LayoutInflater layoutInflater;
	private Context context;

	public Adapter_ListView_reply_history_content(Context context,
			ArrayList<HashMap<String, Object>> dt) {
		this.context = context;
		this.dt = dt;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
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
		TextView item_content;

		// Only the exact string "s" chooses the service layout, and any other value gets the
		// customer layout. A fresh view is inflated each time, so the two layouts never share a
		// recycled row.
		if (DataRestore.reply_history_download[position][0].equals("s")) {
			convertView = layoutInflater.inflate(
					R.layout.setting_item_reply_history_content_service, null);
		} else {
			convertView = layoutInflater.inflate(
					R.layout.setting_item_reply_history_content_customer, null);
		}

		// Both layouts must define item_content, because the text is set through that one id
		// whatever the sender.
		item_content = convertView.findViewById(R.id.item_content);

		item_content
				.setText(DataRestore.reply_history_download[position][1]);
		return convertView;
	}
}
