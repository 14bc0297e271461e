/*
 * Fills a fixed help-and-feedback list by position. It has three section headers: common problems
 * at 0, contact at 10 and feedback at 15, each followed by label rows. Each row is inflated new
 * from either the title layout or the general layout and filled from string resources. The general
 * rows get an empty status, except row 12, which shows a literal text and hides its arrow. The
 * backing list only sets the row count through getCount and is returned by getItem; getView never
 * reads its entries.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.health08.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_ListView_help_and_feedback extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> dt;
    private Context context;
    private LayoutInflater layoutInflater;

    public Adapter_ListView_help_and_feedback(Context context,
        ArrayList<HashMap<String, Object>> dt) {
        this.context = context;
        this.dt = dt;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        // One more than dt holds. The branches cover positions 0 to 16, so a dt of 16 maps gives
        // exactly those 17 rows.
        return dt.size() + 1;
    }
    public Object getItem(int position) {
        // Indexes dt directly by list position, while the rows themselves are built without it.
        return dt.get(position);
    }

    public long getItemId(int position) {
        // The id is the row index itself.
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each matched position inflates a new view instead of reusing convertView. Headers and
        // general rows use different layouts, so a recycled view could be of the other kind.
        if(position == 0){
            convertView = layoutInflater.inflate(R.layout.setting_item_title, null);
            TextView item_title_name = convertView.findViewById(R.id.item_title_name);
            item_title_name.setText(context.getResources().getString(R.string.common_problem));
        }else if(position == 1){
            // Rows 1 to 9 differ only in which string, problem1 to problem9, they show. The status
            // is cleared so only the label appears.
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.problem1));
            item_general_status.setText("");
        }else if(position == 2){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.problem2));
            item_general_status.setText("");
        }
        else if(position == 3){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.problem3));
            item_general_status.setText("");
        }
        else if(position == 4){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.problem4));
            item_general_status.setText("");
        }
        else if(position == 5){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.problem5));
            item_general_status.setText("");
        }
        else if(position == 6){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.problem6));
            item_general_status.setText("");
        }
        else if(position == 7){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.problem7));
            item_general_status.setText("");
        }
        else if(position == 8){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.problem8));
            item_general_status.setText("");
        }
        else if(position == 9){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.problem9));
            item_general_status.setText("");
        }else if(position == 10){
            // Position 10 starts the contact section. Adding a row among the problems means
            // renumbering every later index by hand.
            convertView = layoutInflater.inflate(R.layout.setting_item_title, null);
            TextView item_title_name = convertView.findViewById(R.id.item_title_name);
            item_title_name.setText(context.getResources().getString(R.string.contact_us));
        }else if(position == 11){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            // Contact rows 11 to 14 follow the same label-only pattern as the problem rows, except
            // row 12.
            item_general_name.setText(context.getResources().getString(R.string.consumer_hotline));
            item_general_status.setText("");
        }
        else if(position == 12){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            ImageView imageView1 = convertView.findViewById(R.id.imageView1);
            // GONE removes the arrow and the space it would take, unlike the INVISIBLE used on the
            // settings rows.
            imageView1.setVisibility(View.GONE);
            item_general_name.setText(context.getResources().getString(R.string.customer_service_QQ));
            // The status is a fixed literal, not a string resource, so it is not localised with
            // the other labels.
            item_general_status.setText("service@mail.example");
        }
        else if(position == 13){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            // Label-only row. What happens on tap is left to whoever handles clicks on this list.
            item_general_name.setText(context.getResources().getString(R.string.wechat_QR_code));
            item_general_status.setText("");
        }
        else if(position == 14){
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.reply_history));
            item_general_status.setText("");
        }
        else if (position == 15) {
            // The feedback header at 15 is followed by a single row at 16, the last index any
            // branch matches.
            convertView = layoutInflater.inflate(R.layout.setting_item_title, null);
            TextView item_title_name = convertView.findViewById(R.id.item_title_name);
            item_title_name.setText(context.getResources().getString(R.string.feedback));
        } else if (position == 16) {
            convertView = layoutInflater.inflate(R.layout.setting_item_general, null);
            TextView item_general_name = convertView.findViewById(R.id.item_general_name);
            TextView item_general_status = convertView.findViewById(R.id.item_general_status);
            item_general_name.setText(context.getResources().getString(R.string.Select_the_problem));
            item_general_status.setText("");
        }
        // Positions 17 and above match no branch and return convertView exactly as passed in,
        // which may be null or a recycled row.
        return convertView;
    }
}
