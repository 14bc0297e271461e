package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK's client (see PushMessageReceiver): registering gives this
 * install a new registration id and answers, as the service would, with a "register" command result
 * broadcast to the app's receivers that hold its MIPUSH_RECEIVE permission.
 */
public class MiPushClient {

	public static void registerPush(Context context) {
		String regId = UUID.randomUUID().toString().replace("-", "");
		Intent result = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
				.setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushCommandMessage("register",
						Collections.singletonList(regId), 0, null));
		context.sendBroadcast(result, context.getPackageName() + ".permission.MIPUSH_RECEIVE");
	}
}
