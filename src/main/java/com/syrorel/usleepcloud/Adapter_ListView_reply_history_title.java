/*
 * Renders the list of reply threads. Each row is inflated fresh and filled from
 * DataRestore.reply_history[position], while dt only sets how many rows exist. Columns 0, 2, 3 and
 * 4 fill the account, title, content and date views, and column 5 holds the unread count. Column 1
 * is not read here.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrivo.health08.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_ListView_reply_history_title extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> dt;
	private LayoutInflater layoutInflater;
	private Context context;

	public Adapter_ListView_reply_history_title(Context context,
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
		TextView item_reply_history_account;
		TextView item_title_name;
		TextView item_reply_history_content;
		TextView item_reply_history_date;
		TextView item_unread_count;
		FrameLayout item_unread;

		convertView = layoutInflater.inflate(
				R.layout.setting_item_general_reply_history, null);
		item_reply_history_account = convertView
				.findViewById(R.id.item_reply_history_account);
		item_title_name = convertView
				.findViewById(R.id.item_reply_history_title);
		item_reply_history_content = convertView
				.findViewById(R.id.item_reply_history_content);
		item_reply_history_date = convertView
				.findViewById(R.id.item_reply_history_date);
		item_unread_count = convertView
				.findViewById(R.id.item_unread_count);
		item_unread = convertView
				.findViewById(R.id.item_unread);

		// The badge is hidden only when the unread column is exactly "0". Any other string, "00"
		// or an empty one included, leaves it visible. INVISIBLE keeps the badge's space in the
		// layout, so rows line up whether or not it shows.
		if (DataRestore.reply_history[position][5].equals("0"))
			item_unread.setVisibility(View.INVISIBLE);
		else
			item_unread.setVisibility(View.VISIBLE);

		item_reply_history_account
				.setText(DataRestore.reply_history[position][0]);
		item_title_name.setText(DataRestore.reply_history[position][2]);
		item_reply_history_content
				.setText(DataRestore.reply_history[position][3]);
		item_reply_history_date
				.setText(DataRestore.reply_history[position][4]);
		// The count text is set even when the badge is hidden, so it is already right if the badge
		// later becomes visible.
		item_unread_count
				.setText(DataRestore.reply_history[position][5]);

		return convertView;
	}
}
