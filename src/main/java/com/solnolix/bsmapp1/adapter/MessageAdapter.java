/*
 * Binds a list of MessageObject entries to list rows, reusing recycled row views through a
 * ViewHolder kept in each view's tag. getView inflates the caller's layout only when no recycled
 * view is passed, looks up the five child views once per inflated row, then has the holder fill
 * the texts. The holder picks a colour scheme from the sendReceive text.
 */
package com.solnolix.bsmapp1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivo.health08.R;
import com.solnolix.bsmapp1.dataObject.MessageObject;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageObject> {
	private final Context context;
	private final List<MessageObject> values;
	private final int layoutResourceId;

	public MessageAdapter(Context context, int layoutResourceId, List<MessageObject> values) {
		super(context, R.layout.command, values);
		this.context = context;
		// The caller's list is kept as the same object, so getCount and getView see its later
		// changes.
		this.values = values;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public int getCount()
	{
		// Reads the size from values, the list that getView indexes into.
		return values.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// First let's verify the convertView is not null
		if (convertView == null) {
			// This a new view we inflate the new layout
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			// attachToRoot is false because the list view attaches the row itself; the layout must
			// contain the header, timestamp, rawType, sendReceive and raw ids or setValue fails on
			// a null view.
			v = inflater.inflate(layoutResourceId, parent, false);

			// Now we can fill the layout with the right values
			ViewHolder holder = new ViewHolder();
			holder.header = (LinearLayout) v.findViewById(R.id.header);
			holder.timestamp = (TextView) v.findViewById(R.id.timestamp);
			holder.rawType = (TextView) v.findViewById(R.id.rawType);
			holder.sendReceive = (TextView) v.findViewById(R.id.sendReceive);
			holder.raw = (TextView) v.findViewById(R.id.raw);
			// Keeping the holder in the tag lets later reuses of this view skip the findViewById
			// lookups.
			v.setTag(holder);
		}

		// A recycled convertView came from this adapter, so its tag is already a ViewHolder.
		ViewHolder holder = (ViewHolder) v.getTag(); // We retrieve the holder
		// We assign the new row values
		holder.setValue(values.get(position));

		return v;
	}

	class ViewHolder {

		public LinearLayout header;
		public TextView timestamp;
		public TextView rawType;
		public TextView sendReceive;
		public TextView raw;

		/**
		 * Sets every text and colour on each call, since a recycled row still shows the previous
		 * message's values.
		 */
		public void setValue(MessageObject message) {
			// We set the TextViews values from the message
			timestamp.setText(message.timestamp);
			rawType.setText(message.rawType);
			sendReceive.setText(message.sendReceive);
			raw.setText(message.raw);
			// Compares the text just set, ignoring case: "received" gets blue, "sent" orange, and
			// any other value green; each branch sets all four colours so none carries over from a
			// reused row.
			if (sendReceive.getText().toString().equalsIgnoreCase("received")){
				header.setBackgroundColor(Color.rgb(199, 223, 242));
				sendReceive.setTextColor(Color.rgb(5, 134, 235));
				timestamp.setTextColor(Color.rgb(5, 134, 235));
				rawType.setTextColor(Color.rgb(5, 134, 235));
			}
			else if (sendReceive.getText().toString().equalsIgnoreCase("sent")){
				header.setBackgroundColor(Color.rgb(242, 218, 199));
				sendReceive.setTextColor(Color.rgb(232, 103, 0));
				timestamp.setTextColor(Color.rgb(232, 103, 0));
				rawType.setTextColor(Color.rgb(232, 103, 0));
			}

			else{
				header.setBackgroundColor(Color.rgb(220, 255, 214));
				sendReceive.setTextColor(Color.rgb(37, 250, 0));
				timestamp.setTextColor(Color.rgb(37, 250, 0));
				rawType.setTextColor(Color.rgb(37, 250, 0));
			}
		}
	}
}
