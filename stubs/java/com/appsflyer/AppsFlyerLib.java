// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): keeps its key and each
// call in CALLS (e.g. "sendTracking(key)"); nothing is sent anywhere.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFlyerLib {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	private static String devKey;

	private static void record(String call) {
		Log.d("AppsFlyer", call);
		CALLS.add(call);
	}

	public static void setAppsFlyerKey(String key) {
		devKey = key;
		record("setAppsFlyerKey(" + key + ")");
	}

	public static void setCurrencyCode(String code) {
		record("setCurrencyCode(" + code + ")");
	}

	public static void setAppUserId(String id) {
		record("setAppUserId(" + id + ")");
	}

	public static void sendTracking(Context context) {
		record("sendTracking(" + devKey + ")");
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		record("sendTrackingWithEvent(" + eventName + "," + eventValue + ")");
	}
}
