// Stand-in for the Adjust attribution SDK (com.adjust.sdk.Adjust): keeps each call in CALLS
// (e.g. "trackEvent(TOKEN)"); nothing is sent anywhere.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String call) {
		Log.d("Adjust", call);
		CALLS.add(call);
	}

	public static void trackEvent(String eventToken) {
		record("trackEvent(" + eventToken + ")");
	}

	public static void trackRevenue(double amount) {
		record("trackRevenue(" + amount + ")");
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause() {
		record("onPause");
	}
}
