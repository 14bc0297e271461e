package com.telsara;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrorel.usleepcloud.MainActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * The application: registers for push messages; its handler brings the app forward when a push
 * notification is clicked (DemoMessageReceiver).
 */
public class DemoApplication extends Application {

	private static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// The register result may come before MainActivity exists; DemoMessageReceiver saves it here.
		MainActivity.remotedata = getSharedPreferences("remote_data", MODE_PRIVATE);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};
		MiPushClient.registerPush(this);
	}

	public static Handler getHandler() {
		return handler;
	}
}
