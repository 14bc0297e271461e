/*
 * Edits the UID and password of the BRE device and then waits for the app to reconnect with them.
 * The UID can be typed, picked from a LAN search dialog or filled from a QR scan returned through
 * onActivityResult. Pressing OK saves both values to the "SP" preferences and copies them into
 * DataRestore and SleepMat. It drops any current connection and starts a background thread that
 * polls DataRestore.bre_connect_status and MainActivity.breConnected. When the polling ends, the
 * thread posts to connect_result_Handler, which shows a success or failure toast on the main
 * thread and closes the progress dialog. The cancel button and the polling thread share the
 * wait_connect_status_result_running flag.
 */
package com.syrorel.usleepcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.health08.R;
import com.solnolix.sleepmat.SleepMat;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class BRE_Setting_Activity extends Activity {

	private Context context;

	private Button bre_cancel_button;
	private Button bre_ok_button;
	private EditText bre_UID_EditText;
	private EditText bre_password_editText;

	/**
	 * The progress dialog is created by the OK handler and cancelled by connect_result_Handler
	 * once the wait thread reports.
	 */
	private Dialog dialog_bre_setting_is_rinning;
	/**
	 * Written by the UI thread (cancel) and read by the wait thread. Setting it false stops
	 * whichever polling loop is running at its next check.
	 */
	private boolean wait_connect_status_result_running = false;

	/**
	 * Shared by the search dialog, its refresh button and SearchResultListAdapter. Each search
	 * clears it and refills it in place.
	 */
	private List<SearchResult> list = new ArrayList<SearchResult>();
	
	private Button bre_wifi_search_button;
	private Button button_bre_qrcode;

	/**
	 * Matched in onActivityResult to pick out the QR scan result from other activity results.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bre_setting);
		context = this;
		
		bre_UID_EditText = findViewById(R.id.bre_UID_EditText);
		bre_password_editText = findViewById(R.id.bre_password_editText);
		bre_password_editText.clearFocus();

		bre_wifi_search_button = findViewById(R.id.bre_wifi_search_button);
		bre_wifi_search_button.setOnClickListener(btnSearchOnClickListener);
		
		button_bre_qrcode = findViewById(R.id.button_bre_qrcode);
		button_bre_qrcode.setOnClickListener(btnScanOnClickListener);

		SharedPreferences sp;
		sp = getSharedPreferences("SP", MODE_PRIVATE);

		// The string "null" is the default when nothing has been saved, so the fields are
		// pre-filled only with values that were actually stored.
		DataRestore.bre_UID = sp.getString("bre_UID", "null");
		DataRestore.bre_password = sp.getString("bre_password", "null");

		if (!DataRestore.bre_UID.equals("null"))
			bre_UID_EditText.setText(DataRestore.bre_UID);
		if (!DataRestore.bre_password.equals("null"))
			bre_password_editText.setText(DataRestore.bre_password);

		bre_ok_button = findViewById(R.id.bre_ok_button);
		bre_ok_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Cleared before the credentials change. The wait thread sets it back to true
				// after its first polling phase.
				MainActivity.connect_retry_Running = false;

				DataRestore.bre_UID = bre_UID_EditText.getText().toString();
				DataRestore.bre_password = bre_password_editText.getText()
						.toString();

				SharedPreferences sp = getSharedPreferences(
						"SP", MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				e.putString("bre_UID", DataRestore.bre_UID);
				e.putString("bre_password", DataRestore.bre_password);
				// commit() writes the preferences before returning, so the new values are stored
				// before the connection is torn down.
				e.commit();

				SleepMat.breUID = DataRestore.bre_UID;
				SleepMat.breConnectPassword = DataRestore.bre_password;
				// Both the connect and the config password get the same entered value.
				SleepMat.breConfigPassword = DataRestore.bre_password;

				// An existing link, whether BRE or Bluetooth, is dropped so that the next
				// connection attempt uses the new UID and password.
				if (MainActivity.breConnected
						|| MainActivity.bluetoothConnected) {
					MainActivity.disconnectBRE();
					MainActivity.breConnected = false;
				}

				dialog_bre_setting_is_rinning = new Dialog(
						BRE_Setting_Activity.this, R.style.FullHeightDialog);
				dialog_bre_setting_is_rinning
						.setContentView(R.layout.dialog_progress_message);
				// The dialog cannot be dismissed by a touch outside it, so it stays up until the
				// handler cancels it.
				dialog_bre_setting_is_rinning.setCanceledOnTouchOutside(false);

				TextView message = dialog_bre_setting_is_rinning
						.findViewById(R.id.textView_progress_message);
				message.setText(getString(R.string.bre_is_setting));
				dialog_bre_setting_is_rinning.show();

				// Polls in two phases of 500 ms steps. Phase one lasts at most 12000 ms (24 polls)
				// and ends early if the status becomes -1. Then the status is reset to 0 and the
				// retry flag is turned back on. Phase two lasts at most 24000 ms (48 polls) and
				// waits for any non-zero status or a live connection.
				new Thread() {
					public void run() {
						int timeout = 0;
						wait_connect_status_result_running = true;

						while (wait_connect_status_result_running) {

							Log.i("BRE_set_wifi",
									"wait_connect_status_result_running");

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// A status of -1 during phase one ends the wait at once, without using
							// up the 12 s.
							if (DataRestore.bre_connect_status == -1) {
								Log.i("BRE_set_wifi",
										"wait_connect_status_result_running ------ DataRestore.bre_connect_status_fail");
								break;
							}
							timeout += 500;
							// With 500 ms added per pass, this limit is reached on the 24th pass.
							if (timeout >= 12000) {
								Log.i("BRE_set_wifi",
										"wait_connect_status_result_running ------ timeout");
								break;
							}
						}

						//歸零，並重新開始自動連線
						DataRestore.bre_connect_status = 0;

						//開始自動連線
						MainActivity.connect_retry_Running = true;
						
						// The counter is reset so that phase two gets its own 24000 ms budget.
						timeout = 0;
						
						//try to BRE connect
						while (wait_connect_status_result_running) {

							Log.i("BRE_set_wifi",
									"wait_connect_status_result_running");

							// The check comes before the sleep, so a connection that already
							// exists ends phase two without any delay. Any non-zero status ends it
							// too, so -1 stops it just as 1 does.
							if (DataRestore.bre_connect_status != 0
									|| MainActivity.breConnected) {
								Log.i("BRE_set_wifi",
										"wait_connect_status_result_running ------ != DataRestore.bre_connect_status_reseting || MainActivity.breConnected");
								break;
							}

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							timeout += 500;
							if (timeout >= 24000) {
								Log.i("BRE_set_wifi",
										"wait_connect_status_result_running ------ timeout");
								break;
							}
						}

						// This is the same success test the handler uses. Each branch sends an
						// empty Message, and the handler reads the shared state again rather than
						// any message content.
						if (DataRestore.bre_connect_status == 1
								|| MainActivity.breConnected) {
							Log.i("BRE_set_wifi",
									"wait_connect_status_result_running ------ DataRestore.bre_connect_status_success");
							Message msg = new Message();
							connect_result_Handler.sendMessage(msg);

							// finish() runs only on success, and the activity stays open after a
							// failure so the values can be corrected.
							finish();

						} else {
							Log.i("BRE_set_wifi",
									"wait_connect_status_result_running ------ DataRestore.else");
							Message msg = new Message();
							connect_result_Handler.sendMessage(msg);
						}
					}
				}.start();
			}
		});

		bre_cancel_button = findViewById(R.id.bre_cancel_button);
		bre_cancel_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// When cancel is pressed during phase one, that loop exits after its current
				// sleep. The status is still reset, the retry flag is turned on, phase two is
				// skipped and a result message is still sent.
				wait_connect_status_result_running = false;
				finish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler connect_result_Handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Success means a status of 1 or a live BRE connection. Every other case, including a
			// timeout with status 0, shows the failure toast.
			if (DataRestore.bre_connect_status == 1
					|| MainActivity.breConnected) {

				Toast.makeText(
						BRE_Setting_Activity.this,
						BRE_Setting_Activity.this
								.getString(R.string.BRE_setting_success),
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(BRE_Setting_Activity.this,
						BRE_Setting_Activity.this
								.getString(R.string.BRE_setting_fail),
						Toast.LENGTH_SHORT).show();
			}
			// The dialog is cancelled on both paths, so the progress indicator never outlives the
			// wait thread.
			dialog_bre_setting_is_rinning.cancel();

		}
	};

	private View.OnClickListener btnSearchOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(BRE_Setting_Activity.this,
							R.style.AppBaseTheme));
			final AlertDialog dlg = builder.create();
			dlg.setTitle("Search Result");
			dlg.setIcon(android.R.drawable.ic_menu_more);

			View view = dlg.getLayoutInflater().inflate(
					R.layout.search_device, null);
			dlg.setView(view);

			final ListView lstSearchResult = view
					.findViewById(R.id.lstSearchResult);
			final Button btnRefresh = view
					.findViewById(R.id.myFrameLayout);

			list.clear();
			// The search runs inside the click handler. A null or empty result leaves the list
			// empty, so the dialog shows no rows.
			st_LanSearchInfo[] arrResp = Camera.SearchLAN();
			if (arrResp != null && arrResp.length > 0) {
				for (st_LanSearchInfo resp : arrResp) {
					// trim() strips leading and trailing characters up to and including space,
					// control characters such as NUL among them, before the UID and IP are shown.
					list.add(new SearchResult(new String(resp.UID).trim(),
							new String(resp.IP).trim(), resp.port));
				}
			}

			final SearchResultListAdapter adapter = new SearchResultListAdapter(
					dlg.getLayoutInflater());
			lstSearchResult.setAdapter(adapter);
			lstSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Choosing a row copies only its UID into the field and closes the dialog. The
					// password field is left as it is.
					SearchResult r = list.get(position);
					dlg.dismiss();
					bre_UID_EditText.setText(r.UID);
					
				}
			});
			// The refresh button repeats the same search into the same list, which the adapter
			// already reads.
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					list.clear();
					st_LanSearchInfo[] arrResp = Camera.SearchLAN();
					if (arrResp != null && arrResp.length > 0) {
						for (st_LanSearchInfo resp : arrResp) {
							list.add(new SearchResult(new String(resp.UID).trim(),
									new String(resp.IP).trim(), resp.port));
						}
					}
					
					// The list was changed in place, so telling the existing adapter to redraw is
					// enough, with no new adapter needed.
					adapter.notifyDataSetChanged();
				}
			});
			
			dlg.show();
		}

	};

	private View.OnClickListener btnScanOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The scan is sent to an external app through its intent action, so the code first
			// checks whether any installed activity can handle it.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			// 因為不是呼叫QRCodeActivity要進行掃描
			// 所以要檢查機器上是否有 ZXING 的 QRCode 掃描器的 App
			PackageManager pm = getPackageManager();
			List<ResolveInfo> appList = pm.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);

			// When nothing handles the intent, a dialog offers to open the store page for the
			// scanner app instead of starting the scan.
			if (appList.size() == 0) {
				AlertDialog.Builder builder_install = new AlertDialog.Builder(
						BRE_Setting_Activity.this);
				builder_install
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("")
						.setMessage(
								context.getResources().getString(
										R.string.no_qrcode_install))
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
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
									// The negative button does nothing beyond the default dismiss.
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else {
				// SCAN_MODE asks the scanner to read QR codes only.
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent,
						REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
			}
		}
	};
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        // Only results for the scan request with RESULT_OK are used, so a cancelled scan
	        // leaves both fields as they were.
	        if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE) {
	            // 掃描成功
	            if (resultCode == RESULT_OK) {
	                String contents = intent.getStringExtra("SCAN_RESULT");
	                // Scans of 20 characters or fewer are used as they are. Longer ones keep only
	                // A–Z and 0–9, so "UID: ABCD1234EFGH5678IJKL" (25 characters) becomes
	                // "UIDABCD1234EFGH5678IJKL".
	                if (contents.length() > 20) {
	                	// keep only uppercase letters and digits
	                	String temp = "";
	                	for(int t=0;t<contents.length();t++) {
	                		if(contents.substring(t, t+1).matches("[A-Z0-9]{1}")) {
	                			temp += contents.substring(t, t+1);
	                		}
	                	}
	                	contents = temp;
	                }
	                bre_UID_EditText.setText(contents);
	                // Focus moves to the password field, since the UID has just been filled in.
	                bre_password_editText.requestFocus();
	            }
	        }
	    }
	
	 /**
	  * Holds one LAN search hit, giving the UID the dialog copies into the field and the IP shown
	  * beside it.
	  */
	 private class SearchResult
		{
			public SearchResult(String uid, String ip, int port)
			{
				this.UID = uid;
				this.IP = ip;
			}
			
			public String UID;
			public String IP;
		}
		
		//==================================== SearchResultListAdapter ====================================//

		private class SearchResultListAdapter extends BaseAdapter
		{
			/**
			 * The adapter keeps no rows of its own. Its count, items and views all come from the
			 * activity's list field, so refilling that list and calling notifyDataSetChanged
			 * updates the dialog.
			 */
			private LayoutInflater mInflater;
			
			public SearchResultListAdapter(LayoutInflater inflater)
			{
				mInflater = inflater;
			}
			
			@Override
			public int getCount()
			{
				return list.size();
			}

			@Override
			public Object getItem(int position)
			{
				return list.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				SearchResult result = (SearchResult) getItem(position);
				ViewHolder holder;
				
				// A new row is inflated and its two views are looked up only when no recycled view
				// is offered. Every row uses the same layout, so a recycled row's cached
				// ViewHolder always fits.
				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.search_device_result, null);
					
					holder = new ViewHolder();
					holder.uid = convertView.findViewById(R.id.uid);
					holder.ip = convertView.findViewById(R.id.ip);
					
					convertView.setTag(holder);
				}
				else
					holder = (ViewHolder) convertView.getTag();
				
				holder.uid.setText(result.UID);
				holder.ip.setText(result.IP);
				
				return convertView;
			}
			
			/**
			 * Caches the uid and ip views as the row's tag, so rebinding a recycled row needs no
			 * further lookups.
			 */
			public final class ViewHolder
			{
				public TextView uid;
				public TextView ip;
			}
		}

}
