// Stand-in for the Chartboost ad SDK (com.chartboost.sdk.Chartboost): keeps each call in CALLS (e.g. "onStart", "startWithAppId(id,sig)"); shows no ads.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chartboost {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String call) {
		Log.d("Chartboost", call);
		CALLS.add(call);
	}

	public static void startWithAppId(Activity activity, String id, String signature) {
		record("startWithAppId(" + id + "," + signature + ")");
	}

	public static void onCreate(Activity activity) {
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
		record("onDestroy");
	}

	/**
	 * Always false here; the Chartboost SDK returns true when the back press closed an ad it
	 * showed.
	 */
	public static boolean onBackPressed() {
		record("onBackPressed");
		return false;
	}
}
