/*
 * Stand-in for Facebook SDK 3.x com.facebook.UiLifecycleHelper: follows the activity's lifecycle and
 * hands the result of a native share dialog (the Facebook app started for result) to its callback.
 * It adds no session status callback of its own.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		pendingCall = call;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call == null || requestCode != call.getRequestCode()) {
			return;
		}
		pendingCall = null;
		String reason = FacebookStandIn.unavailableReason();
		if (reason == null && FacebookStandIn.signedInUser() == null) {
			reason = "No Facebook user signed in";
		}
		if (reason != null) {
			callback.onError(call, new FacebookException(reason), new Bundle());
			return;
		}
		callback.onComplete(call, call.complete(resultCode == Activity.RESULT_OK));
	}
}
