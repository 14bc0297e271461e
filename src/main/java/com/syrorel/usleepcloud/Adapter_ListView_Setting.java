/*
 * Builds a settings list whose rows are fixed by index, not by the backing list: getView maps each
 * position to a section header or a setting row and fills it from static values held on
 * DataRestore. getCount takes its size from dt plus one, but getView never reads dt's entries.
 * Before matching, getView shifts the row indices when DataRestore.watchmode is set, so the two
 * mat rows drop out and later rows move up. The only write path is the volume slider, which stores
 * into DataRestore.alarm_volume and the shared preferences when a drag ends.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrivo.health08.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_ListView_Setting extends BaseAdapter {
    /**
     * Backing list. The view logic uses only its size, through getCount, and getItem returns its
     * entries by position.
     */
    private ArrayList<HashMap<String, Object>> dt;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Reassigned by each branch that looks up R.id.imageView1, so it holds the arrow image of
     * whichever of those rows was built last.
     */
    private ImageView imageView1;

    public Adapter_ListView_Setting(Context context,
                                    ArrayList<HashMap<String, Object>> dt) {
        this.context = context;
        this.dt = dt;
        // The inflater is created once from the constructor's context and reused by every getView
        // call.
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Row count is one more than dt holds. For example, 23 maps give 24 rows, positions 0 to
        // 23, which in the normal layout reaches the logout row at 23.
        return dt.size() + 1;
    }
    @Override
    public Object getItem(int position) {
        // Indexes dt directly by list position, although the rows themselves are built without it.
        return dt.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so after the watch-mode shift the same id names a
        // different setting.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //设置列的位置
        int title_num_01 = 0;
        int title_num_02 = 2;
        int title_baby_information = 4;
        int title_name = 5;
        int title_alarm_setting = 6;
        int title_slow_breath_alarm = 7;
        int title_rapid_breathe_alarm = 8;
        int title_breath_rapid = 9;
        int title_apnea_time = 10;
        int title_nobaby_alarm = 11;
        int title_leavebedNotificationTimeSetting = 12;

        int title_helpword_account_number = 13;
        int title_account_management = 14;
        int title_number_mat = 15;
        int title_sensitivity = 16;
        int title_remind_title = 17;
        int title_intent = 18;
        int title_general_setting = 19;
        int title_help = 20;
        int title_app_recovery = 21;
        int title_version = 22;
        int title_logout = 23;
        if(DataRestore.watchmode == true){// watch mode: no mat setting rows, the rows after them move up by two
            // -1 can never equal a list position, so both mat branches below are never taken in
            // watch mode.
            title_number_mat = -1;
            title_sensitivity = -1;
            // Worked example: title_remind_title becomes 17 - 2 = 15, so position 15 shows the
            // remind header where the mat-setting header sits otherwise, and logout moves from 23
            // to 21.
            title_remind_title = title_remind_title -2;
            title_intent = title_intent -2;
            title_general_setting = title_general_setting -2;
            title_help = title_help -2;
            title_app_recovery = title_app_recovery -2;
            title_version = title_version -2;
            title_logout = title_logout -2;
        }
        // Each matched branch inflates a new view and ignores any recycled convertView. A row
        // therefore never reuses a view built from the other layout (header versus general).
        if(position == title_num_01){
            convertView = layoutInflater.inflate(R.layout.setting_item_title,null);
            TextView item_title_name = convertView.findViewById(R.id.item_title_name);
            item_title_name.setText(context.getResources().getString(R.string.application_setting));
        }else if (position == title_num_01 + 1) {
            // Position 1, the volume slider, is the only row that installs a listener and changes
            // stored state.
            convertView = layoutInflater.inflate(R.layout.setting_item_volume,null);
            SeekBar item_volume_seekBar = convertView.findViewById(R.id.item_volume_seekBar);
            //读取音量
            item_volume_seekBar.setProgress(DataRestore.alarm_volume);
            item_volume_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Starts at the stored volume, so a touch that ends without moving the thumb
                // writes the same value back.
                int progress = DataRestore.alarm_volume;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progresValue,
                                              boolean fromUser) {
                    // Records every change, including programmatic ones. Nothing is saved here;
                    // saving waits until the touch ends.
                    progress = progresValue;
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Saving only on release writes once per drag rather than on every step.
                    // commit() writes synchronously, and the value is stored under the key
                    // alarm_volume.
                    DataRestore.alarm_volume = progress;
                    SharedPreferences.Editor editor = DataRestore.sp.edit();
                    editor.putInt("alarm_volume", DataRestore.alarm_volume);
                    editor.commit(); //编辑文件
                }
            });
        }else if (position == title_num_02) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.vibrate));
            // Defaults to yes and switches to no only when alarm_vibrate is false.
            String function_status = context.getResources().getString(R.string.yes);
            if (DataRestore.alarm_vibrate == false) {
                function_status = context.getResources().getString(R.string.no);
            }
            item_general_status.setText(function_status);
        }else if (position == title_num_02 + 1) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.temperature_unit));
            // Only 0 and 1 are mapped. Any other unit value leaves the status text as the layout
            // inflated it.
            if (DataRestore.mat_temperature_unit == 0) {
                item_general_status.setText(context.getResources().getString(R.string.celsius));
            }else if(DataRestore.mat_temperature_unit == 1){
                item_general_status.setText(context.getResources().getString(R.string.fahrenheit));
            }
        }else if (position == title_baby_information) {
            // Headers use setting_item_title and carry only a name; data rows use
            // setting_item_general with a name, a status and, where looked up, an arrow image.
            convertView = layoutInflater.inflate(R.layout.setting_item_title, null);
            TextView item_title_name = convertView.findViewById(R.id.item_title_name);
            item_title_name.setText(context.getResources().getString(R.string.baby_information));
        }else if (position == title_name) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.baby_name));
            // A stored literal "null" string is shown as empty text.
            item_general_status.setText(DataRestore.baby_name.equals("null") ? "" : DataRestore.baby_name);
        }else if ( position == title_alarm_setting) {
            convertView = layoutInflater.inflate(R.layout.setting_item_title, null);
            TextView item_title_name = convertView.findViewById(R.id.item_title_name);
            item_title_name.setText(context.getResources().getString(R.string.alarm_setting));
        }else if ( position == title_slow_breath_alarm) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.slow_breath_alarm));
            // Status reads open or close from the enable flag. The other alarm toggles below
            // follow the same pattern.
            if (DataRestore.alarm_br_slow_enable == true) {
                item_general_status.setText(context.getResources().getString(R.string.open));
            } else {
                item_general_status.setText(context.getResources().getString(R.string.close));
            }
            // On the alarm rows, 7 to 12, the arrow is shown only outside watch mode. INVISIBLE
            // hides it but keeps its space in the row.
            imageView1 = convertView.findViewById(R.id.imageView1);
            if (DataRestore.watchmode == false) {
                imageView1.setVisibility(View.VISIBLE);
            } else {
                imageView1.setVisibility(View.INVISIBLE);
            }
        }else if ( position == title_rapid_breathe_alarm) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.rapid_breath_alarm));
            if (DataRestore.alarm_br_fast_enable == true) {
                item_general_status.setText(context.getResources().getString(R.string.open));
            } else {
                item_general_status.setText(context.getResources().getString(R.string.close));
            }
            imageView1 = convertView.findViewById(R.id.imageView1);
            if (DataRestore.watchmode == false) {
                imageView1.setVisibility(View.VISIBLE);
            } else {
                imageView1.setVisibility(View.INVISIBLE);
            }
        }else if (position == title_breath_rapid ) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.breath_rapid));
            // The threshold is shown as a plain integer with a bpm suffix. For example, 25 becomes
            // "25 bpm".
            item_general_status.setText(Integer.toString(DataRestore.mat_rapid_breth_threshold) + " bpm");
            imageView1 = convertView.findViewById(R.id.imageView1);
            if (DataRestore.watchmode == false) {
                imageView1.setVisibility(View.VISIBLE);
            } else {
                imageView1.setVisibility(View.INVISIBLE);
            }
        }else if (position == title_apnea_time) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.apnea_time));
            // Only 30 and 60 are matched. Every other value, such as 45 or 0, is shown as 90
            // seconds.
            if(DataRestore.apnea_time == 30){
                item_general_status.setText("30" + context.getResources().getString(R.string.seconds));
            }else if(DataRestore.apnea_time == 60){
                item_general_status.setText("60" + context.getResources().getString(R.string.seconds));
            }else{
                item_general_status.setText("90" + context.getResources().getString(R.string.seconds));
            }
            imageView1 = convertView.findViewById(R.id.imageView1);
            if (DataRestore.watchmode == false) {
                imageView1.setVisibility(View.VISIBLE);
            } else {
                imageView1.setVisibility(View.INVISIBLE);
            }
        }else if (position == title_nobaby_alarm) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.nobaby_alarm));
            if(DataRestore.alarm_leave_enable == true){
                item_general_status.setText(context.getResources().getString(R.string.open));
            }else{
                item_general_status.setText(context.getResources().getString(R.string.close));
            }
            imageView1 = convertView.findViewById(R.id.imageView1);
            if (DataRestore.watchmode == false) {
                imageView1.setVisibility(View.VISIBLE);
            } else {
                imageView1.setVisibility(View.INVISIBLE);
            }
        }else if (position == title_leavebedNotificationTimeSetting) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            item_general_name.setText(context.getResources().getString(R.string.leavebedNotificationTimeSetting));
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            // In either branch the text is the count followed by the minutes string. For example,
            // 5 gives "5" followed by that string.
            if(DataRestore.leavebedtime > 1){
                item_general_status.setText(DataRestore.leavebedtime+
                        context.getResources().getString(R.string.minutes));
            }else{
                item_general_status.setText(DataRestore.leavebedtime+
                        context.getResources().getString(R.string.minutes));
            }
            imageView1 = convertView.findViewById(R.id.imageView1);
            if (DataRestore.watchmode == false) {
                imageView1.setVisibility(View.VISIBLE);
            } else {
                imageView1.setVisibility(View.INVISIBLE);
            }
        }else if (position == title_helpword_account_number) {
            // Position 13 starts the account section and stays at the same index in both modes,
            // since the shift only moves rows from 17 on.
            convertView = layoutInflater.inflate(R.layout.setting_item_title, null);
            TextView item_title_name = convertView.findViewById(R.id.item_title_name);
            item_title_name.setText(context.getResources().getString(R.string.account_number));
        }else if (position == title_account_management) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            item_general_name.setText(context.getResources().getString(R.string.home_account_management));
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            // Status shows the value_null string resource, not any account data.
            item_general_status.setText(context.getResources().getString(R.string.value_null));
        }else if (position == title_number_mat) {
            // Reached only outside watch mode at position 15, because watch mode sets this index
            // to -1.
            convertView = layoutInflater.inflate(R.layout.setting_item_title, null);
            TextView item_title_name = convertView.findViewById(R.id.item_title_name);
            item_title_name.setText(context.getResources().getString(R.string.mat_setting));
        }else if ( position == title_sensitivity) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.sensitivity_setting));
            // 0, 1 and 2 map to low, medium and high. Any other value leaves the status as
            // inflated.
            if (DataRestore.mat_sensitivity == 0) {
                item_general_status.setText(context.getResources().getString(R.string.low));
            }else if(DataRestore.mat_sensitivity == 1){
                item_general_status.setText(context.getResources().getString(R.string.medium));
            }else if(DataRestore.mat_sensitivity == 2){
                item_general_status.setText(context.getResources().getString(R.string.high));
            }
        }else if (position == title_remind_title) {
            convertView = layoutInflater.inflate(R.layout.setting_item_title, null);
            TextView item_title_name = convertView.findViewById(R.id.item_title_name);
            item_title_name.setText(context.getResources().getString(R.string.remind_title));
        }else if ( position == title_intent) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.take_medicine_remind));
            // Empty status, so the row shows only its label.
            item_general_status.setText("");
        }else if (position == title_general_setting) {
            convertView = layoutInflater.inflate(R.layout.setting_item_title, null);
            TextView item_title_name = convertView.findViewById(R.id.item_title_name);
            item_title_name.setText(context.getResources().getString(R.string.general_setting));
        }else if (position == title_help) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.help_and_feedback));
            item_general_status.setText("");
        }else if (position == title_app_recovery) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.factory_data_reset));
            // A pending reset shows a restart notice in opaque red (ARGB 0xffff0000). Otherwise
            // the status is hidden with INVISIBLE, which keeps its space.
            if (DataRestore.app_recovery == true) {
                item_general_status.setVisibility(View.VISIBLE);
                item_general_status.setTextColor(0xffff0000);
                item_general_status.setText(context.getResources().getString(R.string.restart_to_apply));
            } else {
                item_general_status.setVisibility(View.INVISIBLE);
            }
        }
        else if (position == title_version) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.version));
            // Version text comes straight from DataRestore.appVersion.
            item_general_status.setText(DataRestore.appVersion);
            imageView1 = convertView.findViewById(R.id.imageView1);
            // The arrow is hidden on the version row in both modes, unlike on the alarm rows.
            imageView1.setVisibility(View.INVISIBLE);
        }
        else if (position == title_logout) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.signout));
            item_general_status.setText("");
        }
        // A position that matches no branch returns convertView as passed in. In watch mode logout
        // sits at 21, so positions 22 and 23 match nothing.
        return convertView;
    }
}
