/*
 * Shows one row per map in dt for a weekly sleep log, filling each row's day name and three time
 * values from the map by key.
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

public class Adapter_ListView_Week extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> dt;
    private Context context;
    private LayoutInflater layoutInflater;
    public Adapter_ListView_Week(Context context,
        ArrayList<HashMap<String, Object>> dt) {
        this.context = context;
        this.dt = dt;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        // One row per map, with no extra header row.
        return dt.size();
    }

    public Object getItem(int position) {
        return dt.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same layout, so a recycled view is reused as it is and a new one is
        // inflated only when none is given.
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.sleeplog_list_week_item, null);
        }
        TextView textView_sleeplog_week_nameofday = convertView.findViewById(R.id.textView_sleeplog_week_nameofday);
        TextView textView_sleeplog_week_daytime = convertView.findViewById(R.id.textView_sleeplog_week_daytime);
        TextView textView_sleeplog_week_nighttime = convertView.findViewById(R.id.textView_sleeplog_week_nighttime);
        TextView textView_sleeplog_week_sleepdeep_time = convertView.findViewById(R.id.textView_sleeplog_week_sleepdeep_time);
        // Concatenating with "" turns any value into text. A missing key yields null, which prints
        // as "null".
        textView_sleeplog_week_nameofday.setText("" + dt.get(position).get("DateName"));
        textView_sleeplog_week_daytime.setText("" + dt.get(position).get("AwakeTime"));
        textView_sleeplog_week_nighttime.setText("" + dt.get(position).get("SleepLightTime"));
        textView_sleeplog_week_sleepdeep_time.setText("" + dt.get(position).get("SleepDeepTime"));

        return convertView;
    }
}
