package com.solnolix.bsmapp1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrivo.health08.R;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> values;
	private final int layoutResourceId;

	public StringListAdapter(Context context, int layoutResourceId, List<String> values) {
		super(context, R.layout.command, values);
		this.context = context;
		// Keeps a private copy. getCount, getItem and getView read this copy, so changes to the caller's
		// list appear only through setList.
		this.values = new ArrayList<String>();
		this.values.addAll(values);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public int getCount()
	{
		return values.size();
	}

	@Override
	public String getItem(int position)
	{
		return values.get(position);
	}
	
	/**
	 * Returns the internal list itself; after changing it, call notifyDataSetChanged.
	 */
	public List<String> getList(){
		return this.values;
	}
	
	public void setList(List<String> data){
		values.clear();
		values.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// First let's verify the convertView is not null
		if (convertView == null) {
			// This a new view we inflate the new layout
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			v = inflater.inflate(layoutResourceId, parent, false);
		}
		// Reset on every bind, so a recycled row always starts white.
		v.setBackgroundColor(Color.WHITE);
		// layoutResourceId must contain a TextView with id label.
		TextView textView = (TextView) v.findViewById(R.id.label);
		textView.setText(values.get(position));	
		return v;
	}
	
}
