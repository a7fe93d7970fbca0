/*
 * Starts a Facebook share: it registers the callback in ShareDispatcher's registry, stashes the
 * content, and launches the login activity in "facebook_sharing" mode with both ids in a bundle.
 * Returns false without launching anything when no callback is given.
 */
package com.netease.mpay.sharer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayLoginActivity;

public class FacebookSharer extends ShareHandler {
	private SharingCallback callback;
	private boolean dialogMode;
	private Activity activity;

	public FacebookSharer(Activity activity, SharingCallback callback,
			boolean dialogMode) {
		this.activity = activity;
		this.callback = callback;
		this.dialogMode = dialogMode;
	}

	@Override
	public boolean share(ShareContent content, int action) {
		if (callback == null) {
			return false;
		}

		// register the callback and pass its id
		long callbackId = ShareDispatcher.callbackRegistry.register(callback);

		Bundle params = new Bundle();
		// FacebookShareActivity.readIntentExtras reads keys "0", "2" and "3". Null content is
		// stashed as -1, which that side treats as a parameter error.
		params.putLong("0", callbackId);
		params.putInt("1", action);
		params.putInt("2",
				ShareContent.stashContent(content));
		params.putBoolean("3", dialogMode);

		Intent intent = MpayLoginActivity.getLaunchIntent(activity,
				"facebook_sharing", params);
		activity.startActivity(intent);

		return true;
	}
}
