// Stand-in for the Chartboost ad SDK (com.chartboost.sdk.Chartboost): keeps the app id it was
// started with and each call in CALLS (e.g. "onStart", "startWithAppId(id,sig)"); shows no ads.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chartboost {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	public static String appId;
	public static String appSignature;
	public static Activity hostActivity;

	private static void record(String call) {
		Log.d("Chartboost", call);
		CALLS.add(call);
	}

	public static void startWithAppId(Activity activity, String id, String signature) {
		hostActivity = activity;
		appId = id;
		appSignature = signature;
		record("startWithAppId(" + id + "," + signature + ")");
	}

	public static void onCreate(Activity activity) {
		hostActivity = activity;
		record("onCreate");
	}

	public static void onStart(Activity activity) {
		record("onStart");
	}

	public static void onResume(Activity activity) {
		record("onResume");
	}

	public static void onPause(Activity activity) {
		record("onPause");
	}

	public static void onStop(Activity activity) {
		record("onStop");
	}

	public static void onDestroy(Activity activity) {
		if (hostActivity == activity) {
			hostActivity = null;
		}
		record("onDestroy");
	}

	public static boolean onBackPressed() {
		record("onBackPressed");
		return false;
	}
}
