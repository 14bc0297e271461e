/*
 * Receives push-service callbacks, logs each one, and copies topic, alias, account, registration
 * id and time window from successful results into instance fields. Two callbacks pass data on: a
 * clicked notification sends a Message to DemoApplication's handler, and an arrived notification
 * stores its content and sets a flag in DataRestore's static fields. A successful register result
 * in onCommandResult is also saved under "token" in MainActivity.remotedata, which must be set
 * before that callback runs.
 */
package com.telsara;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dalrivo.health08.R;
import com.syrorel.usleepcloud.DataRestore;
import com.syrorel.usleepcloud.MainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DemoMessageReceiver extends PushMessageReceiver {
	

	/**
	 * Written only by the callbacks below; each holds the last value reported for its kind.
	 */
	private String mRegId;
	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;
	static SharedPreferences remotedata;
	private static final String remote_data="remote_data";

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.v("com.dalrivo.health08",
				"onReceivePassThroughMessage is called. " + message.toString());
		// Topic takes priority: the alias is recorded only when the message carries no topic.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		Message.obtain();

	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.v("com.dalrivo.health08",
				"onNotificationMessageClicked is called. " + message.toString());
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		// The Message is sent as obtained, with no what value or data set, so the handler learns
		// only that a click happened.
		Message msg = Message.obtain();

		DemoApplication.getHandler().sendMessage(msg);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.v("com.dalrivo.health08",
				"onNotificationMessageArrived is called. " + message.toString());
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		// These are static, so each arriving notification overwrites the previous content.
		DataRestore.notificationContent=message.getContent();
		DataRestore.notificationOn=true;
		Log.i("debug","content:"+message.getContent());
	}


	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v("com.dalrivo.health08",
				"onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing or short argument lists give null instead of an exception, so cmdArg1 and
		// cmdArg2 may be null below.
		String cmdArg1 = ((arguments != null && arguments.size() > 0)
				? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1)
				? arguments.get(1) : null);
		if ("register".equals(command)) {
			// Result code 0 marks success; on any other code the matching fields keep their old
			// values.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				context.getString(R.string.register_success);
				Log.i("debug","regId:"+mRegId);
				// commit writes the registration id under "token" before returning.
				MainActivity.remotedata.edit().putString("token", mRegId).commit();
				
				
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				// Both set-alias and unset-alias store the alias the command named.
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			// accept-time carries two arguments, stored as the start and end of the window.
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		} else {
			message.getReason();
		}
		
		Message.obtain();
	}

	/**
	 * Handles only the register command and stores its id, without the "token" save that
	 * onCommandResult does.
	 */
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.v("com.dalrivo.health08",
				"onReceiveRegisterResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				context.getString(R.string.register_success);
			}
		} else {
			message.getReason();
		}
		
		Message.obtain();
		
	}

	@SuppressLint("SimpleDateFormat") 
	private static String getSimpleDate() {
		// hh is the 12-hour field and the pattern has no AM/PM marker, so 3 pm prints as 03.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
		
	}
}
