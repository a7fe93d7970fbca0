/*
 * Signs the player in with Google Play services, then logs in to the game server with the
 * resulting OAuth token. startLogin checks the network and connects a PlusClient, and onConnected
 * hands the connected account name and Plus person id to LoginTask. LoginTask prepares the store
 * and API client on the UI thread. Off the UI thread it fetches the token, makes sure a device
 * record exists, then logs in or binds the guest and saves the entry. Its onPostExecute sets the
 * activity result and finishes. Connection failures, token errors and API errors all end in
 * finishWithError.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.netease.mpay.ApiResponse.ApiResult;
import com.netease.mpay.GameApiClient.ApiException;
import com.netease.mpay.GameApiClient.DeviceInfo;
import com.netease.mpay.GameApiClient.LoginUser;
import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * Google 登录辅助类: signs in through Google Play services, then logs in to the game server with the
 * Google token and keeps the entry as type 5. Results return through the activity's result, as
 * FacebookLoginHelper's do: 0 with the login, 5 with message "7" (and "8" when stored tokens were
 * dropped).
 */
public class GoogleLoginHelper implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	/**
	 * The scope passed to GoogleAuthUtil.getToken; the token obtained with it is what the game
	 * server receives.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";

	private Activity activity;
	private String gameId;
	/**
	 * The Google account of the chosen entry (its "11"), or null to use the default account.
	 */
	private String accountName;
	private boolean forceLogin;
	/**
	 * In force mode, the name of the guest entry (type 2) that the Google login replaces.
	 */
	private String guestName;
	private PlusClient plusClient;

	public GoogleLoginHelper(Activity activity, String gameId, String accountName, boolean forceLogin, String guestName) {
		this.activity = activity;
		this.gameId = gameId;
		this.accountName = accountName;
		this.forceLogin = forceLogin;
		this.guestName = guestName;
	}

	/**
	 * Without a network this finishes at once with code 5 and never connects. Otherwise the
	 * outcome arrives later through onConnected or onConnectionFailed.
	 */
	public void startLogin() {
		if (!DeviceUtils.isNetworkAvailable(activity)) {
			finishWithError(activity.getResources().getString(R.string.netease_mpay__login_network_err_server_read), false);
			return;
		}
		PlusClient.Builder builder = new PlusClient.Builder(activity, this, this);
		// A null, empty or whitespace-only account name is skipped, leaving the account choice to
		// Play services.
		if (accountName != null && accountName.trim().length() > 0) {
			builder.setAccountName(accountName);
		}
		plusClient = builder.build();
		plusClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs once connected. The account name and person id are read from the connected client
		// here and stay fixed for the task.
		new LoginTask(plusClient.getAccountName(), plusClient.getCurrentPerson().getId()).execute();
	}

	@Override
	public void onDisconnected() {
		// Only logged. Nothing here finishes the activity or sets a result.
		Logger.log("google disconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Logger.log("google connect failed: " + result.getErrorCode());
		// The error code goes only to the log; the user sees the generic Google failure text.
		finishWithError(activity.getResources().getString(R.string.netease_mpay__login_google_login_failed), false);
	}

	/**
	 * Ends the page with result code 5 and message "7". Extra "8" is written only when
	 * tokenInvalid is true, so in the other case the key is absent rather than false.
	 */
	private void finishWithError(String message, boolean tokenInvalid) {
		Intent intent = new Intent();
		intent.putExtra("7", message);
		if (tokenInvalid) {
			intent.putExtra("8", tokenInvalid);
		}
		activity.setResult(5, intent);
		activity.finish();
	}

	/**
	 * Gets the Google token, makes sure a device record exists, logs in (or binds the guest in force
	 * mode) and stores the entry.
	 */
	private class LoginTask extends AsyncTask<Void, Void, ApiResult> {
		private final String googleAccount;
		private final String googleUserId;
		/**
		 * These four fields are filled in onPreExecute on the UI thread, before doInBackground
		 * reads them.
		 */
		private AccountStore storage;
		private GameApiClient client;
		private AccountStore.DevInfo cachedRecord;
		private String resolution;
		private int versionCode;
		/**
		 * Set in doInBackground when the server reports kind 2 or 7. AsyncTask runs onPostExecute
		 * after doInBackground, so the value is final when it is read there.
		 */
		private boolean tokenInvalid = false;

		LoginTask(String googleAccount, String googleUserId) {
			this.googleAccount = googleAccount;
			this.googleUserId = googleUserId;
		}

		@Override
		protected void onPreExecute() {
			resolution = DeviceUtils.getScreenResolution(activity);
			versionCode = DeviceUtils.getVersionCode(activity);
			storage = new AccountStore(activity);
			client = new GameApiClient(activity, gameId);
		}

		@Override
		protected ApiResult doInBackground(Void... params) {
			String accessToken;
			try {
				// This is a blocking call, so it must stay in doInBackground. An IOException maps
				// to the network text and a GoogleAuthException to the Google failure text;
				// neither touches stored data.
				accessToken = GoogleAuthUtil.getToken(activity, googleAccount, SCOPE);
			} catch (IOException e) {
				return new ApiResult().failure(activity.getResources().getString(R.string.netease_mpay__login_network_err_server_read));
			} catch (GoogleAuthException e) {
				return new ApiResult().failure(activity.getResources().getString(R.string.netease_mpay__login_google_login_failed));
			}

			cachedRecord = storage.getDevInfo();
			// A usable device record needs both rawData and account. If there is no record, or
			// either field is missing, a new device is registered, and the record is read back so
			// that cachedRecord holds what the store wrote.
			if (null == cachedRecord || null == cachedRecord.rawData || null == cachedRecord.account) {
				String uuid = DeviceUtils.getDeviceId(activity);
				try {
					// The device serial is sent as a hex string, together with the model, the SDK
					// level, the screen resolution and the device id.
					DeviceInfo device = client.registerDevice(versionCode, ByteUtils.toHexString(DeviceUtils.getSerial(activity)), Build.MODEL, Build.VERSION.SDK_INT, resolution, uuid);
					storage.saveDevInfo(device.id, device.key, device.ursDeviceId, uuid);
					cachedRecord = storage.getDevInfo();
				} catch (ApiException e) {
					return new ApiResult().failure(e.getErrorMessage());
				}
			} else if (null == cachedRecord.name) {
				// The record exists but has no name. It is saved again with the same account,
				// rawData and token, plus the current device id.
				String uuid = DeviceUtils.getDeviceId(activity);
				storage.saveDevInfo(cachedRecord.account, cachedRecord.rawData, cachedRecord.token, uuid);
			}

			try {
				HashMap<String, String> extras = new HashMap<String, String>();
				// Extra "11" keeps the Google account with the saved entry; MpayApi reads the same
				// key from entries when it disables one on logout.
				extras.put("11", googleAccount);
				LoginUser ret;
				if (forceLogin) {
					// Force mode looks up the guest entry by guestName with type 2. Its account id
					// and token go to the server together with the Google credentials.
					AccountStore.AccountEntry entry = storage.findEntry(guestName, null, 2);
					ret = client.loginWithGoogle(cachedRecord.account, googleUserId, accessToken, entry.accountId, entry.token);
					// The Google entry is saved before the guest entry is removed and app info cleared.
					storage.saveEntry(ret.userId, ret.displayUsername, ret.token, ret.loginType, ret.bindUserId, true, true, extras);
					storage.removeEntry(entry.accountName, entry.accountId, entry.entryType, entry.token);
					storage.clearAppInfo();
				} else {
					// Note that the argument order differs from loginWithGoogle: here the token
					// comes before the Google user id.
					ret = client.loginWithGoogleOAuth(cachedRecord.account, accessToken, googleUserId);
					storage.saveEntry(ret.userId, ret.displayUsername, ret.token, ret.loginType, ret.bindUserId, true, true, extras);
				}
				return new ApiResult().success(ret);
			} catch (ApiException e) {
				// Only these two kinds drop the device record and every entry token. Any other API
				// error leaves storage as it was.
				if (e.isKind2() || e.isKind7()) {
					storage.clearDevInfo();
					storage.clearEntryTokens();
					tokenInvalid = true;
				}
				return new ApiResult().failure(e.getErrorMessage());
			}
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			// A failure finishes the page even when the activity is already finishing.
			if (!result.success) {
				finishWithError(result.message, tokenInvalid);
				return;
			}
			// On success, no result is set when the activity is already going away.
			if (activity.isFinishing()) {
				return;
			}
			LoginUser user = (LoginUser) result.data;
			LoginPage.showWelcome(activity, user.displayUsername, 5);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Result keys are "0" device account, "1" user id, "2" token, "3" bind user id, "5"
			// login type 5 and "6" display name. Key "4" is not set.
			bundle.putString("0", cachedRecord.account);
			bundle.putString("1", user.userId);
			bundle.putString("2", user.token);
			bundle.putString("3", user.bindUserId);
			bundle.putInt("5", 5);
			bundle.putString("6", user.displayUsername);
			intent.putExtras(bundle);
			// Result code 0 marks success; failures use 5.
			activity.setResult(0, intent);
			activity.finish();
		}
	}
}
