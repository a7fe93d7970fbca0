/*
 * Drives a guest login: a confirm dialog is shown whose text depends on whether external storage
 * is mounted, and LoginTask does the network work off the main thread. LoginTask.onPreExecute
 * builds its stores, API client and device values on the UI thread, doInBackground calls
 * prepareAndLogin, and onPostExecute hands the result to the LoginCallback. prepareAndLogin makes
 * sure a device record exists, then either checks a stored token with the server or logs in by
 * udid through loginWithUdid. loginWithUdid writes the returned udid and account entry back to
 * AccountStore and PreferenceStore.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.DialogHelper;
import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.R;

import java.util.ArrayList;

public class GuestLoginHelper {
    String gameId;
    MpayConfig config;
    AuthenticationCallback callback;
    LoginCallback listener;
    Activity activity;
    boolean showProgress;
    Integer index;

    private DialogHelper dialog;
    private Resources resources;

    /**
     * Receives LoginTask's outcome on the UI thread, since AsyncTask runs onPostExecute there:
     * onSuccess gets the guest user, onFailure gets a message already resolved to text.
     */
    public interface LoginCallback {
        public void onSuccess(GameApiClient.GuestUser result);

        public void onFailure(String message);
    }

    public GuestLoginHelper(Activity activity, String gameId, MpayConfig config, AuthenticationCallback callback,
                            LoginCallback listener, boolean showProgress, Integer index) {
        this.activity = activity;
        this.gameId = gameId;
        this.config = config;
        this.callback = callback;
        this.listener = listener;
        this.showProgress = showProgress;
        this.index = index;

        // Both are taken once from the constructor's activity and reused by every dialog this
        // helper shows.
        resources = activity.getResources();
        dialog = new DialogHelper(activity);
    }

    private void showGuestLoginDialog(String msg) {
        // Two-button alert: the first button continues as guest, the second offers other logins.
        // Each listener gets this helper so it can reach the fields set in the constructor.
        dialog.showAlertWithButtons(
                msg,
                resources.getString(R.string.netease_mpay__login_guest_login),
                new GuestLoginButtonListener(this),
                resources.getString(R.string.netease_mpay__login_other_login),
                new OtherLoginButtonListener(this), true);
    }

    /**
     * 游客登录。
     */
    public void showGuestLogin() {
        // The message differs only by storage state, because loginWithUdid writes the udid copy in
        // PreferenceStore only when external storage is mounted.
        if (!PreferenceStore.isExternalStorageMounted()) {
            showGuestLoginDialog(resources
                    .getString(R.string.netease_mpay__login_guest_login_no_sdcard_confirm));
        } else {
            showGuestLoginDialog(resources
                    .getString(R.string.netease_mpay__login_guest_login_confirm));
        }
    }


    /**
     * Runs one login attempt. The stores, API client and device values are assigned in
     * onPreExecute and then read by prepareAndLogin, so they are only ready once the task has been
     * started with execute.
     */
    class LoginTask extends AsyncTask<Integer, Void, ApiResponse.ApiResult> {
        private Activity activity;
        private String gameId;
        private GameApiClient loginApi;
        private String resolution;
        private int appVersion;
        private PreferenceStore cache;
        private AccountStore dataStore;
        private AccountStore.DevInfo devInfo;
        private DialogHelper.AlertDialogFragment progressDialog;
        private Resources resources;
        private boolean showProgress;
        /**
         * Set on the background thread when the server rejects a stored token; onPostExecute reads
         * it to consume that token.
         */
        private boolean tokenExpired = false;
        private LoginCallback listener;

        public LoginTask(Activity activity, String gameId, LoginCallback listener, boolean showProgress) {
            this.activity = activity;
            this.gameId = gameId;
            this.listener = listener;
            this.showProgress = showProgress;
        }

        /**
         * Logs in as guest with the stored devInfo account and raw data plus the given udid, where
         * null means none. Server error kinds are handled this way: kinds 2 and 7 wipe device info
         * and entry tokens, kinds 5 and 6 drop the stored udid and retry once with none, kind 1 is
         * rethrown without logging, and any other kind is logged and rethrown. On success the udid
         * and the entry are saved before the user is returned.
         */
        private GameApiClient.GuestUser loginWithUdid(String accountId, byte[] deviceHash, String udid)
                throws GameApiClient.ApiException {
            GameApiClient.GuestUser user = new GameApiClient.GuestUser();
            try {
                user = loginApi.guestLogin(devInfo.account, devInfo.rawData, udid);
            } catch (GameApiClient.ApiException e) {
                if (e.isKind2() || e.isKind7()) {
                    // The wipe happens before the rethrow, so the stored state is cleared even
                    // though the caller only sees the exception.
                    dataStore.clearDevInfo();
                    dataStore.clearEntryTokens();
                    throw e;
                } else if (e.isKind5() || e.isKind6()) {
                    // Clear the stored udid, then retry the login without one.
                    dataStore.clearAppInfo();
                    // The PreferenceStore copy is only touched when storage is mounted, matching
                    // where it is written below. Without this removal, prepareAndLogin's fallback
                    // to udidEntry could pick up the rejected udid again.
                    if (PreferenceStore.isExternalStorageMounted()) {
                        PreferenceStore.AccountEntry udidEntry = cache.getEntry(gameId);
                        if (udidEntry != null && udidEntry.value != null) {
                            cache.removeEntry(udidEntry);
                        }
                    }
                    try {
                        // Second attempt with no udid. Its errors get the same clearing as the
                        // first attempt, but there is no further retry.
                        user = loginApi.guestLogin(devInfo.account, devInfo.rawData, null);
                    } catch (GameApiClient.ApiException e1) {
                        if (e1.isKind2() || e1.isKind7()) {
                            dataStore.clearDevInfo();
                            dataStore.clearEntryTokens();
                            throw e1;
                        } else if (!e1.isKind1()) {
                            Logger.log(e1);
                        }
                        throw e1;
                    }
                } else if (e.isKind1()) {
                    // Rethrown like the retry's kind 1, without the log line.
                    throw e;
                } else {
                    Logger.log(e);
                    throw e;
                }
            }

            // Persist the login information.
            AccountStore.AppInfo appInfo = new AccountStore.AppInfo();
            // The udid is kept in two places. AccountStore always gets it; PreferenceStore gets it
            // under gameId only when storage is mounted. prepareAndLogin falls back from the
            // first to the second.
            appInfo.data = user.udid;
            dataStore.saveAppInfo(appInfo);

            if (PreferenceStore.isExternalStorageMounted()) {
                PreferenceStore.AccountEntry entry = new PreferenceStore.AccountEntry();
                entry.value = user.udid;
                entry.key = gameId;
                cache.saveEntry(entry);
            }

            // This saved entry, together with the app info above, is what the token-check branch
            // of prepareAndLogin looks for on a later run.
            dataStore.saveEntry(user.userId, user.displayUsername, user.token,
                    user.loginType, null, true, true);

            return user;
        }


        /**
         * Chooses one of four paths, in this order: a complete stored entry plus a stored udid
         * only needs checkUser; otherwise it logs in with the AccountStore udid; otherwise with
         * the PreferenceStore udid kept under gameId; otherwise with no udid. A rejected token
         * gives a failure result with tokenExpired set rather than an exception. Example: with no
         * type-2 entry but app info data present, the second branch calls loginWithUdid with that
         * udid.
         */
        private ApiResponse.ApiResult prepareAndLogin() throws GameApiClient.ApiException {
            devInfo = dataStore.getDevInfo();
            // The device is registered again if any of the three stored fields is missing. The
            // info is re-read after saving, so devInfo always holds the stored form.
            if (devInfo == null || devInfo.rawData == null || devInfo.account == null) {
                // The serial bytes are sent as a hex string, together with the model, SDK level,
                // and the resolution and app version gathered in onPreExecute.
                String deviceId = DeviceUtils.getDeviceId(activity);
                GameApiClient.DeviceInfo device = loginApi.registerDevice(appVersion,
                        ByteUtils.toHexString(DeviceUtils.getSerial(activity)), Build.MODEL, Build.VERSION.SDK_INT,
                        resolution, deviceId);
                // Going by the argument order used in the name-only branch below, device.id, key
                // and ursDeviceId land in the account, rawData and token fields, and deviceId
                // lands in name.
                dataStore.saveDevInfo(device.id, device.key, device.ursDeviceId, deviceId);
                devInfo = dataStore.getDevInfo();
            } else if (devInfo.name == null) {
                String deviceId = DeviceUtils.getDeviceId(activity);
                dataStore.saveDevInfo(devInfo.account, devInfo.rawData, devInfo.token, deviceId);
            }

            // Only the first entry of type 2 is used; an empty list means there is no stored token
            // to check.
            ArrayList<AccountStore.AccountEntry> entries = dataStore.getEntriesByType(2);
            AccountStore.AccountEntry guestEntry;
            if (entries.size() > 0) {
                guestEntry = entries.get(0);
            } else {
                guestEntry = null;
            }
            AccountStore.AppInfo appInfo = dataStore.getAppInfo();
            PreferenceStore.AccountEntry udidEntry = cache.getEntry(gameId);

            GameApiClient.GuestUser user;
            if (guestEntry != null && guestEntry.accountName != null &&
                    guestEntry.accountId != null && guestEntry.token != null &&
                    appInfo != null && appInfo.data != null) {
                // Everything's here, just ask server if token is still valid.
                boolean valid = loginApi.checkUser(guestEntry.accountId, devInfo.account,
                        guestEntry.token, guestEntry.accountName, guestEntry.entryType);
                if (!valid) {
                    // Show a generic error message for entry token expiration.
                    tokenExpired = true;
                    return new ApiResponse.ApiResult().failure(
                            resources.getString(R.string.netease_mpay__login_login_failed_token_expired));
                }
                // The user is rebuilt from stored values without a login call, so the udid
                // returned is the AccountStore one.
                user = new GameApiClient.GuestUser();
                user.displayUsername = guestEntry.accountName;
                user.userId = guestEntry.accountId;
                user.token = guestEntry.token;
                user.loginType = guestEntry.entryType;
                user.udid = appInfo.data;
            } else if (appInfo != null && appInfo.data != null) {
                user = loginWithUdid(devInfo.account, devInfo.rawData, appInfo.data);
            } else if (udidEntry != null && udidEntry.value != null) {
                user = loginWithUdid(devInfo.account, devInfo.rawData, udidEntry.value);
            } else {
                user = loginWithUdid(devInfo.account, devInfo.rawData, null);
            }
            return new ApiResponse.ApiResult().success(user);
        }

        @Override
        protected ApiResponse.ApiResult doInBackground(Integer... params) {
            // Any ApiException becomes a failure result carrying the exception's message, so
            // onPostExecute receives a result instead of an exception.
            ApiResponse.ApiResult result;
            try {
                result = prepareAndLogin();
            } catch (GameApiClient.ApiException e) {
                Logger.log(e);
                result = new ApiResponse.ApiResult().failure(e.getErrorMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResponse.ApiResult result) {
            // progressDialog is only created when showProgress is set, so this check has to match
            // the one in onPreExecute.
            if (showProgress) {
                progressDialog.dismissAllowingStateLoss();
            }
            if (!result.success) {
                ArrayList<AccountStore.AccountEntry> entries = dataStore.getEntriesByType(2);
                // Only a failure from the token check consumes a token. The first type-2 entry is
                // read again here on the UI thread, so it is the entry stored at this moment.
                if (tokenExpired && entries.size() > 0) {
                    AccountStore.AccountEntry guestEntry = entries.get(0);
                    dataStore.consumeEntryToken(guestEntry.accountId, guestEntry.token);
                }
                listener.onFailure(result.message);
            } else {
                listener.onSuccess((GameApiClient.GuestUser) result.data);
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity must be a FragmentActivity, or the cast for the support fragment
            // manager below fails.
            if (showProgress) {
                progressDialog = DialogHelper.AlertDialogFragment.newInstance(
                        R.layout.netease_mpay__login_progress_dialog,
                        R.id.netease_mpay__login_text,
                        activity.getResources().getString(R.string.netease_mpay__login_login_in_progress), null, false);
                progressDialog.showAllowStateLoss(((FragmentActivity) activity).getSupportFragmentManager(), "progress_dialog");
            }

            // These are created on the UI thread before doInBackground runs, and prepareAndLogin
            // relies on all of them.
            resolution = DeviceUtils.getScreenResolution(activity);
            appVersion = DeviceUtils.getVersionCode(activity);
            dataStore = new AccountStore(activity);
            cache = new PreferenceStore(activity);

            resources = activity.getResources();
            loginApi = new GameApiClient(activity, gameId);
        }
    }
}
