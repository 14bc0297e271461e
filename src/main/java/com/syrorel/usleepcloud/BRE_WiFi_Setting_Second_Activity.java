/*
 * Guides the user through pointing a remote device, addressed by UID, at a Wi-Fi network in two
 * stages. First the UID and password are typed, picked from a LAN search dialog, or filled in by
 * an external QR scanner. The connection test then stores them in DataRestore, shared preferences
 * and SleepMat, calls MainActivity.connect(), and starts a worker thread that polls
 * DataRestore.bre_connect_status. The worker reports back through three Handlers: one shows
 * success, one builds the network list from MainActivity.wifiDevice and reveals the hidden
 * second-stage views, and one shows failure. Confirm sends the chosen network and its password
 * through MainActivity.sleepMat and closes the screen.
 */
package com.syrorel.usleepcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.health08.R;
import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.matDataObject.BreWifiInfo;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ShowToast")
public class BRE_WiFi_Setting_Second_Activity extends Activity {

    private Context context;
    private EditText editText_bre_uid;
    private EditText editText_bre_password;
    private EditText EditText_bre_wifi_password;

    private Button button_bre_ip_uid_search;
    private Button button_bre_ip_uid_qrcode;
    private Button button_bre_connection_test;
    private Button button_confirm;
    private Button button_cancel;

    private TextView textView_connect_status;
    private TextView textView_select_bre_wifi;
    private TextView TextView_bre_wifi_password;


    /**
     * Loop flag of the polling thread, checked before each pass; cancel clears it so a running
     * poll stops at its next check, and each connection test sets it back to true.
     */
    boolean wait_connect_test = true;
    boolean wait_wifi_inquiry = false;
    /**
     * Latest LAN search hits, shared by the search dialog, its refresh button and
     * SearchResultListAdapter, which reads this list directly; clearing and refilling it, then
     * notifying the adapter, is how the dialog refreshes.
     */
    private List<SearchResult> list = new ArrayList<SearchResult>();

    /**
     * Matched in onActivityResult to recognise the result of the external scanner.
     */
    private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0x0000;

    private ListView listView_wifi_list;
    /**
     * Index into MainActivity.wifiDevice of the tapped network; it is -1 until a row is tapped,
     * and confirm refuses to proceed while it is negative.
     */
    private int wifi_list_position = -1;

    private Adapter_ListView_BRE_WiFi mAdapter_ListView_BRE_WiFi;
    /**
     * Row data for the Wi-Fi adapter, one map per network with "SSID" and "clicked" ("true" or
     * "false" as strings); null until spinner_bre_wifi_Handler runs, then rebuilt in place by the
     * item listener so the adapter holding this same list sees the change.
     */
    private ArrayList<HashMap<String, Object>> dt = null;


    @SuppressLint("HandlerLeak")
    private Handler textView_connect_status_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                DataRestore.BRE_WIFI_Setting_Second_Activity_start = true;
            } else if (msg.what == 1) {
                textView_connect_status.setText(getString(R.string.connect_fail));
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler connect_test_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            textView_connect_status.setText(getString(R.string.connect_success));
            textView_select_bre_wifi.setText(getString(R.string.bre_wifi_searching));
            textView_select_bre_wifi.setVisibility(View.VISIBLE);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler spinner_bre_wifi_Handler = new Handler() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<String> deviceList = new ArrayList();
            dt = new ArrayList<HashMap<String, Object>>();

            for (BreWifiInfo sr : MainActivity.wifiDevice) {
                deviceList.add(sr.ssid);
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.clear();
                hashMap.put("SSID", sr.ssid);
                hashMap.put("clicked", "false");
                dt.add(hashMap);
            }


            // A new adapter over the fresh dt, so the item listener's edits to dt reach this
            // adapter.
            mAdapter_ListView_BRE_WiFi = null;
            mAdapter_ListView_BRE_WiFi = new Adapter_ListView_BRE_WiFi(context, dt);
            listView_wifi_list.setAdapter(mAdapter_ListView_BRE_WiFi);
            mAdapter_ListView_BRE_WiFi.notifyDataSetChanged();

            // Reveals the second-stage views that findViews hid.
            textView_select_bre_wifi.setText(getString(R.string.choose_bre_wifi));
            textView_connect_status.setVisibility(View.VISIBLE);
            textView_select_bre_wifi.setVisibility(View.VISIBLE);
            TextView_bre_wifi_password.setVisibility(View.VISIBLE);
            button_confirm.setVisibility(View.VISIBLE);
            EditText_bre_wifi_password.setVisibility(View.VISIBLE);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, which looks up every view in it.
        setContentView(R.layout.bre_wifi_setting_sub2);
        // Kept for the handlers and listeners, which need a Context for toasts, dialogs and
        // preferences.
        context = this;

        findViews();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void findViews() {
        // Fields are prefilled from the values saved by the last connection test ("null": none).
        editText_bre_uid = findViewById(R.id.editText_bre_uid);
        // equals is called on the saved values, so they must be non-null before this screen is
        // created.
        editText_bre_uid.setText(DataRestore.bre_UID.equals("null") ? "" : DataRestore.bre_UID);
        editText_bre_password = findViewById(R.id.editText_bre_password);
        editText_bre_password.setText(DataRestore.bre_password.equals("null") ? "" : DataRestore.bre_password);
        EditText_bre_wifi_password = findViewById(R.id.EditText_bre_wifi_password);

        button_bre_ip_uid_search = findViewById(R.id.button_bre_ip_uid_search);
        button_bre_ip_uid_search.setOnClickListener(btnSearchOnClickListener);

        button_bre_ip_uid_qrcode = findViewById(R.id.button_bre_ip_uid_qrcode);
        button_bre_ip_uid_qrcode.setOnClickListener(btnScanOnClickListener);

        button_bre_connection_test = findViewById(R.id.button_bre_connection_test);
        button_bre_connection_test.setOnClickListener(new Listener_button_bre_connection_test());

        button_confirm = findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(new Listener_button_wifi_comfirm());

        button_cancel = findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the polling thread at its next check, then clears the active flag before
                // closing.
                wait_connect_test = false;
                DataRestore.BRE_wifi_setting_active = false;
                finish();
            }
        });

        listView_wifi_list = findViewById(R.id.listView_wifi_list);
        listView_wifi_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rebuilds every row from MainActivity.wifiDevice and marks only the tapped one;
                // with three networks, tapping position 1 gives clicked false, true, false. Since
                // dt is cleared in place, it must already exist, which holds once the handler has
                // filled the list.
                wifi_list_position = position;
                dt.clear();
                HashMap<String, Object> hashMap;
                for (int i = 0; i < MainActivity.wifiDevice.size(); i++) {
                    hashMap = new HashMap<>();
                    hashMap.clear();
                    hashMap.put("SSID", MainActivity.wifiDevice.get(i).ssid);
                    if (i == position)
                        hashMap.put("clicked", "true");
                    else
                        hashMap.put("clicked", "false");
                    dt.add(hashMap);
                }
                mAdapter_ListView_BRE_WiFi.notifyDataSetChanged();
            }
        });
        textView_connect_status = findViewById(R.id.textView_connect_status);
        textView_select_bre_wifi = findViewById(R.id.textView_select_bre_wifi);
        TextView_bre_wifi_password = findViewById(R.id.TextView_bre_wifi_password);

        // The second stage stays hidden until spinner_bre_wifi_Handler shows it after a successful
        // test.
        textView_connect_status.setVisibility(View.INVISIBLE);
        textView_select_bre_wifi.setVisibility(View.INVISIBLE);
        TextView_bre_wifi_password.setVisibility(View.INVISIBLE);
        button_confirm.setVisibility(View.INVISIBLE);
        EditText_bre_wifi_password.setVisibility(View.INVISIBLE);
    }

    class Listener_button_wifi_comfirm implements OnClickListener {
        @Override
        public void onClick(View v) {
            String wifi_pw = EditText_bre_wifi_password.getText().toString();
            // The toast asks the user to choose a network when no row has been tapped.
            if (wifi_list_position < 0) {
                Toast.makeText(context, "請選擇欲連接的網路", Toast.LENGTH_SHORT).show();
            } else {
                // The position indexes MainActivity.wifiDevice directly, so the list must keep the
                // order it had when the rows were built.
                BreWifiInfo wifiInfo = MainActivity.wifiDevice.get(wifi_list_position);
                // The Wi-Fi password is sent exactly as typed, with no emptiness check.
                MainActivity.sleepMat.requestSetupWlanConnect(wifiInfo, wifi_pw);

                DataRestore.BRE_wifi_setting_active = false;
                finish();
            }
        }
    }

    class Listener_button_bre_connection_test implements OnClickListener {

        @Override
        public void onClick(final View v) {

            String uid = editText_bre_uid.getText().toString();
            String pw = editText_bre_password.getText().toString();

            // Both fields are required; the check compares with the empty string and does not
            // trim, so a lone space passes.
            if (uid.equals("") || pw.equals("")) {
                Toast.makeText(BRE_WiFi_Setting_Second_Activity.this,
                        getString(R.string.id_pw_can_not_empty),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The values go to three places: the DataRestore statics, read back by findViews next
            // time; the "SP" preferences, where commit writes synchronously; and the SleepMat
            // statics that the connection uses.
            DataRestore.bre_UID = uid;
            DataRestore.bre_password = pw;

            SharedPreferences my_SP = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = my_SP.edit();
            editor.putString("bre_UID", DataRestore.bre_UID);
            editor.putString("bre_password", DataRestore.bre_password);
            editor.commit();


            SleepMat.breUID = DataRestore.bre_UID;
            SleepMat.breConnectPassword = DataRestore.bre_password;
            // The status is reset to 0 before connecting, so the poll cannot read a 1 or -1 left
            // over from an earlier test.
            DataRestore.bre_connect_status = 0;
            MainActivity.connect();

            textView_connect_status.setText(getString(R.string.connecting));
            textView_connect_status.setVisibility(View.VISIBLE);


            wait_connect_test = true;

            // Poll the connection status once per second, giving up after 12 seconds
            new Thread() {
                @Override
                public void run() {
                    // Milliseconds spent waiting in the connecting state.
                    int check_timeout = 0;
                    while (wait_connect_test == true) {
                        // On success the worker posts the success text, waits 2 s, sets the start
                        // flag, waits another 10 s, then posts the network-list build and leaves
                        // the loop.
                        if (DataRestore.bre_connect_status == 1) {
                            Log.i("bre_wifi_setup", "bre_connect_status_success");
                            Message msg = new Message();
                            connect_test_Handler.sendMessage(msg);
                            try {
                                sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            DataRestore.BRE_WIFI_Setting_Second_Activity_start = true;
                            try {
                                sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            spinner_bre_wifi_Handler.sendEmptyMessage(0);
                            break;
                        } else if (DataRestore.bre_connect_status == -1) {
                            //連線失敗
                            Message msg = new Message();
                            msg.what = 1;
                            textView_connect_status_Handler.sendMessage(msg);
                            break;
                        } else {
                            //連線中
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Each pass adds 1000 ms; after the twelfth sleep the counter is
                            // 12000, which is not below 12000, so the test fails after about 12
                            // seconds.
                            check_timeout += 1000;
                            if (check_timeout < 12000)
                                continue;
                            else {
                                // The status is set to -1 so that code reading it treats the
                                // timeout as a failure.
                                DataRestore.bre_connect_status = -1;
                                //連線失敗
                                Message msg = new Message();
                                msg.what = 1;
                                textView_connect_status_Handler.sendMessage(msg);
                                break;
                            }

                        }
                    }
                }
            }.start();

        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE) {
            // Other results leave the fields unchanged.
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the scanner's text arrives in the "SCAN_RESULT" extra.
                String contents = intent.getStringExtra("SCAN_RESULT");
                // Long scan results keep only their upper-case letters and digits
                if (contents.length() > 20) {
                    String temp = "";
                    for (int t = 0; t < contents.length(); t++) {
                        // Each character is tested on its own, as a one-character substring,
                        // against the pattern.
                        if (contents.substring(t, t + 1).matches("[A-Z0-9]{1}"))
                            temp += contents.substring(t, t + 1);
                    }
                    contents = temp;
                }
                editText_bre_uid.setText(contents);
                // Focus moves to the password field, which is the next thing to fill.
                editText_bre_password.requestFocus();
            }
        }
    }

    private OnClickListener btnSearchOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new dialog is built on every tap, with a fresh adapter over the shared list.
            AlertDialog.Builder bulid = new AlertDialog.Builder(
                    new ContextThemeWrapper(
                            BRE_WiFi_Setting_Second_Activity.this,
                            R.style.AppBaseTheme));
            final AlertDialog dlg = bulid.create();
            dlg.setTitle("Search Result");
            dlg.setIcon(android.R.drawable.ic_menu_more);

            View layout = dlg.getLayoutInflater().inflate(
                    R.layout.search_device, null);
            dlg.setView(layout);

            ListView lstSearchResult = layout
                    .findViewById(R.id.lstSearchResult);
            // The refresh button is the view found under R.id.myFrameLayout in the inflated
            // layout.
            Button btnRefresh = layout.findViewById(R.id.myFrameLayout);

            list.clear();
            // A null or empty result leaves the list empty; trim strips leading and trailing
            // characters up to and including space, NUL bytes among them, from the converted UID
            // and IP bytes.
            st_LanSearchInfo arrResp[] = Camera.SearchLAN();
            if (arrResp != null && arrResp.length > 0) {
                for (st_LanSearchInfo resp : arrResp)
                    list.add(new SearchResult(new String(resp.UID).trim(),
                            new String(resp.IP).trim(), resp.port));
            }

            final SearchResultListAdapter adapter = new SearchResultListAdapter(
                    dlg.getLayoutInflater());
            lstSearchResult.setAdapter(adapter);
            lstSearchResult
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // The row position matches the list index because the adapter reads
                            // list directly.
                            SearchResult r = list.get(position);
                            dlg.dismiss();

                            // Only the UID is copied into the form; the IP is just shown in the
                            // row.
                            editText_bre_uid.setText(r.UID);
                        }
                    });

            btnRefresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats the initial search into the same list and notifies the existing
                    // adapter, so the open dialog updates in place.
                    list.clear();
                    st_LanSearchInfo arrResp[] = Camera.SearchLAN();
                    if (arrResp != null && arrResp.length > 0) {
                        for (st_LanSearchInfo resp : arrResp)
                            list.add(new SearchResult(new String(resp.UID)
                                    .trim(), new String(resp.IP).trim(),
                                    resp.port));
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            dlg.show();


        }
    };

    /*啟動QRCODE_APP*/
    private OnClickListener btnScanOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // queryIntentActivities checks whether any installed app can handle the scan intent
            // before it is launched.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);

            // With no scanner installed, the dialog offers to open the scanner's store page;
            // cancel just closes the dialog.
            if (apps.size() == 0) {
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage(
                                context.getResources().getString(
                                        R.string.no_qrcode_install))
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // The store page is opened with an ACTION_VIEW intent for
                                        // a fixed store URI.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                Uri uri = Uri
                                                        .parse("https://play.google.com/store/apps/details?id=com.google.zxing.client.android");
                                                Intent it = new Intent(
                                                        Intent.ACTION_VIEW, uri);
                                                startActivity(it);
                                            }
                                        }).start();
                                    }
                                })
                        .setNegativeButton(getText(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                    }
                                }).show();
            } else {
                // Restricts the scan to QR codes; the result comes back through onActivityResult
                // under this request code.
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
            }
        }
    };

    /*
     * 自定義ListView資料型態*/
    private class SearchResult {
        public String UID;
        public String IP;

        public SearchResult(String uid, String ip, int port) {
            UID = uid;
            IP = ip;
        }

    }

    /**
     * The counts and items are read from the activity's list on each call, so the adapter keeps no
     * copy and only needs notifyDataSetChanged after the list changes.
     */
    private class SearchResultListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchResultListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchResult result = (SearchResult) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_device_result,
                        null);

                holder = new ViewHolder();
                holder.uid = convertView.findViewById(R.id.uid);
                holder.ip = convertView.findViewById(R.id.ip);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.uid.setText(result.UID);
            holder.ip.setText(result.IP);

            return convertView;
        }

        public final class ViewHolder {
            public TextView uid;
            public TextView ip;
        }

    }
}
