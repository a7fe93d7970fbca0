// Stand-in for the push client com.netease.pushclient.PushManager: startService() makes this
// device's id (from the app and the device's ANDROID_ID) and announces it to the app's
// PushClientReceiver by broadcast, as the push service does on its first connection.
package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
	public static final String ACTION_NEW_DEVID = "com.netease.pushclient.action.NEW_DEVID";
	public static final String ACTION_NOTIFY_MESSAGE = "com.netease.pushclient.action.NOTIFY_MESSAGE";
	public static final String EXTRA_DEVID = "devid";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MSG = "msg";

	private static Context appContext;
	private static String devId = "";

	public static void init(Context ctx) {
		appContext = ctx.getApplicationContext();
	}

	public static void startService() {
		String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = appContext.getPackageName() + "/" + androidId;
		devId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		Log.d("PushManager", "service started, devId " + devId);
		appContext.sendBroadcast(new Intent(ACTION_NEW_DEVID)
				.setPackage(appContext.getPackageName())
				.putExtra(EXTRA_DEVID, devId));
	}

	public static String getDevId() {
		return devId;
	}
}
