/*
 * Runs a login off the UI thread and reports the outcome to a LoginCallback on the UI thread.
 * onPreExecute may show a progress dialog. doInBackground calls doLogin, which checks the network,
 * loads stored device info from an AccountStore, makes sure the device is registered, and then
 * routes by mode to loginWithPassword or loginWithToken. Ordinary failures come back as a failure
 * ApiResult, and ApiExceptions are caught in doLogin and turned into one. onPostExecute passes the
 * result to handleResult, which dismisses the dialog and calls onSuccess or onFailure along with
 * the retryable flag.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.R;

import java.util.ArrayList;

/**
 * Background login through GameApiClient. The first constructor sets mode "0", which is token
 * login. The second takes a username and password, sets mode "0" when its autoLogin argument is
 * true and "1" when it is false, and always turns the progress dialog off.
 */
public class AsyncLoginTask extends AsyncTask {

    /**
     * Created in onPreExecute only when showProgress is true, and dismissed in handleResult under
     * the same condition, so it stays null otherwise.
     */
    private com.netease.mpay.widget.DialogHelper.AlertDialogFragment dialog;

    private Activity activity;
    private Resources resources;
    private GameApiClient apiClient;
    private String username;
    private String password;

    private boolean showProgress;

    private String gameId;
    private String mode;
    /**
     * account and rawData are set only at the start of loginWithToken, from the stored device
     * info, and are then sent with checkUser and logoutUser.
     */
    private String account;
    private byte[] rawData;
    /**
     * Set by the first constructor, but loginWithToken overwrites it with the stored entry's token
     * whenever an entry is found.
     */
    private String token;
    private int entryType;
    /**
     * Becomes true only when registerUser throws an ApiException for which isKind1, isKind2 and
     * isKind7 are all false; handleResult passes it to onFailure as showRetry.
     */
    boolean retryable = false;

    private LoginCallback callback;
    /**
     * Stays -99 for token logins; only the password constructor sets passwordLevel.
     */
    private int passwordLevel = -99;
    /**
     * Loaded in doLogin and reloaded after each device registration, so the later steps read the
     * account and rawData the store now holds.
     */
    private AccountStore.DevInfo devInfo;
    /**
     * Created in doLogin rather than in a constructor, so it is null until the background work
     * starts.
     */
    private AccountStore accountStore;

    public AsyncLoginTask(Activity activity, String gameId, String username, int entryType, String token, boolean showProgress, LoginCallback callback) {
        this.activity = activity;
        this.username = username;
        this.entryType = entryType;
        this.token = token;
        this.resources = activity.getResources();

        this.showProgress = showProgress;
        this.callback = callback;

        this.apiClient = new GameApiClient(activity, gameId);
        this.mode = "0";
    }

    public AsyncLoginTask(Activity activity, String gameId, String username, String password, int passwordLevel, Boolean autoLogin, LoginCallback callback) {
        this.activity = activity;
        this.resources = activity.getResources();

        this.gameId = gameId;
        this.username = username;
        this.password = password;
        this.apiClient = new GameApiClient(activity, gameId);
        this.showProgress = false;

        if (autoLogin) {
            this.mode = "0";
        } else {
            this.mode = "1";
        }

        this.entryType = 1;
        this.passwordLevel = passwordLevel;
        this.callback = callback;
    }

    // formats the first twelve hex digits of the hash as "xx:xx:xx:xx:xx:xx"
    private String deriveMacAddress(String serial) {
        // The serial plus the suffix "Mac" is digested and hex-encoded, and the hex must be at
        // least 12 characters long or substring throws; hex beginning 0a1b2c3d4e5f gives
        // 0a:1b:2c:3d:4e:5f.
        String macStr = ByteUtils.toHexString(ByteUtils.digest((serial + "Mac").getBytes()));
        return macStr.substring(0, 2) + ":" + macStr.substring(2, 4) + ":" + macStr.substring(4, 6) + ":" + macStr.substring(6, 8) + ":" + macStr.substring(8, 10)
            + ":" + macStr.substring(10, 12);
    }

    /**
     * Stored device info with both rawData and account is reused. Otherwise the device is
     * registered with screen size, version code, hex serial, model, SDK level and device id, the
     * returned id, key and ursDeviceId are saved, and devInfo is reloaded. A registration failure
     * throws up to doLogin.
     */
    private void initDevice() throws GameApiClient.ApiException {
        if (devInfo != null && devInfo.rawData != null && devInfo.account != null) {
            // A stored record without a name is saved again with the current device id; devInfo
            // itself is not reloaded on this path.
            if (devInfo.name == null) {
                String deviceId = DeviceUtils.getDeviceId(activity);
                accountStore.saveDevInfo(devInfo.account, devInfo.rawData, devInfo.token, deviceId);
            }
            return;
        }

        String screenSize = DeviceUtils.getScreenResolution(activity);
        int versionCode = DeviceUtils.getVersionCode(activity);
        String deviceId = DeviceUtils.getDeviceId(activity);

        GameApiClient.DeviceInfo deviceInfo = apiClient.registerDevice(
                versionCode, ByteUtils.toHexString(DeviceUtils.getSerial(activity)), Build.MODEL,
                Build.VERSION.SDK_INT, screenSize, deviceId
        );
        accountStore.saveDevInfo(deviceInfo.id, deviceInfo.key, deviceInfo.ursDeviceId, deviceId);
        devInfo = accountStore.getDevInfo();
    }

    /**
     * A null username or password gives a failure result with no network call. Otherwise the
     * device is registered if needed, the user is registered with the device account and rawData,
     * and the new token is saved. Server errors update the stored state and are rethrown for
     * doLogin to report.
     */
    private ApiResponse.ApiResult loginWithPassword() throws GameApiClient.ApiException {
        ApiResponse.ApiResult result;
        if (username == null || password == null) {
            result = new ApiResponse.ApiResult()
                    .failure(resources.getString(R.string.netease_mpay__login_login_failed_login_doesnot_exist));
        } else {
            // Registers the device when the stored info lacks rawData or account, sending the
            // serial through deriveMacAddress.
            if (devInfo == null || devInfo.rawData == null || devInfo.account == null) {
                String screenSize = DeviceUtils.getScreenResolution(activity);
                int versionCode = DeviceUtils.getVersionCode(activity);
                String deviceId = DeviceUtils.getDeviceId(activity);
                GameApiClient.DeviceInfo deviceInfo = apiClient.registerDevice(
                        versionCode, deriveMacAddress(ByteUtils.toHexString(DeviceUtils.getSerial(activity))), Build.MODEL,
                        Build.VERSION.SDK_INT, screenSize, deviceId
                );
                accountStore.saveDevInfo(deviceInfo.id, deviceInfo.key, deviceInfo.ursDeviceId, deviceId);
            } else if (devInfo.name == null) {
                String deviceId = DeviceUtils.getDeviceId(activity);
                accountStore.saveDevInfo(devInfo.account, devInfo.rawData, devInfo.token, deviceId);
            }

            // Reloaded so that registerUser below sees whatever either branch above just saved.
            devInfo = accountStore.getDevInfo();
            // Looked up before saveEntry overwrites it, so the old token is still available for
            // the session clear below.
            AccountStore.AccountEntry lastEntry = accountStore.findEntry(username, null, 1);
            GameApiClient.LoginUser user;
            try {
                user = apiClient.registerUser(
                        devInfo.account, devInfo.rawData, username, password, devInfo.name, passwordLevel
                );
            } catch (GameApiClient.ApiException e) {
                // isKind2 or isKind7 clears the stored device info and entry tokens; isKind1
                // leaves retryable false; any other kind marks the failure retryable.
                if (e.isKind2() || e.isKind7()) {
                    accountStore.clearDevInfo();
                    accountStore.clearEntryTokens();
                } else if (!e.isKind1()) {
                    retryable = true;
                }
                throw e;
            }
            accountStore.saveEntry(user.userId, username, user.token, user.loginType, user.bindUserId, true, true);

            // Other names stored under the same account id get the new token too. With user id 42
            // logged in as "A@X", an entry "a@x" is skipped by the case-insensitive match because
            // it was just saved, and an entry "b@x" whose token is null is skipped as well.
            ArrayList<AccountStore.AccountEntry> entries = accountStore.getEntriesByAccountId(user.userId);
            if (entries != null && entries.size() != 0) {
                for (AccountStore.AccountEntry entry : entries) {
                    if (entry.accountName.equalsIgnoreCase(username) || entry.token == null) {
                        continue;
                    }
                    accountStore.saveEntry(user.userId, entry.accountName, user.token, user.loginType, user.bindUserId, true, true, false);
                }
            }

            // If this username held a token before the login, a SessionClearTask is started for
            // that old entry; password cannot be null in this branch.
            if (password != null && lastEntry != null && lastEntry.token != null) {
                SessionClearTask sessionClearTask = new SessionClearTask(activity, gameId, lastEntry, devInfo, false);
                sessionClearTask.execute(new Void[0]);
            }

            result = new ApiResponse.ApiResult().success(user);
        }
        return result;
    }

    /**
     * Needs the stored device account, rawData and a username. It then verifies the stored token
     * for username and entryType with checkUser. A rejected token is consumed and logged out for
     * type 1, or removed for types 2 and 3, and the result reports it as expired. An accepted
     * token becomes a LoginUser and is saved back.
     */
    private ApiResponse.ApiResult loginWithToken() throws GameApiClient.ApiException {
        // With no stored device info, rawData and account stay null and the check below fails.
        if (devInfo != null) {
            rawData = devInfo.rawData;
            account = devInfo.account;
        }

        ApiResponse.ApiResult result;

        if (rawData == null || account == null || username == null) {
            result = new ApiResponse.ApiResult().failure(resources.getString(R.string.netease_mpay__login_login_failed_login_doesnot_exist));
        } else {
            AccountStore.AccountEntry entry = accountStore.findEntry(username, null, entryType);
            if (entry != null) {
                // The stored token replaces the constructor's one, so checkUser and logoutUser use
                // what the store holds.
                token = entry.token;
            }
            if (entry == null || entry.accountId == null || entry.token == null) {
                result = new ApiResponse.ApiResult().failure(resources.getString(R.string.netease_mpay__login_login_failed_login_doesnot_exist));
            } else {
                boolean checkSucceed = apiClient.checkUser(entry.accountId, account, token, entry.accountName, entry.entryType);
                if (!checkSucceed) {
                    if (entry.entryType == 1) {
                        accountStore.consumeEntryToken(entry.accountId, entry.token);
                        try {
                            apiClient.logoutUser(account, rawData, token, entry.accountId);
                        } catch (GameApiClient.ApiException e) {
                            // A logout failure is only logged; the result still reports an expired
                            // token.
                            Logger.logError(e);
                        }
                    } else if (entry.entryType == 2 || entry.entryType == 3) {
                        accountStore.removeEntry(entry.accountName, entry.accountId, entry.entryType, entry.token);
                    }
                    result = new ApiResponse.ApiResult().failure(resources.getString(R.string.netease_mpay__login_login_failed_token_expired));
                } else {
                    GameApiClient.LoginUser user = new GameApiClient.LoginUser();
                    user.token = entry.token;
                    user.userId = entry.accountId;
                    user.loginType = entry.entryType;
                    user.bindUserId = entry.extra;
                    user.deviceId = account;
                    user.displayUsername = entry.accountName;
                    // username takes the stored spelling of the name, which is saved back with the
                    // same token.
                    username = entry.accountName;
                    accountStore.saveEntry(entry.accountId, username, user.token, user.loginType, user.bindUserId, true, true);
                    result = new ApiResponse.ApiResult().success(user);
                }
            }
        }
        return result;
    }

    /**
     * Runs on the background thread through doInBackground. initDevice runs before either login
     * path, so both paths start with registered device info or the call ends in an ApiException.
     */
    protected ApiResponse.ApiResult doLogin(Integer... loginType) {
        ApiResponse.ApiResult result;

        if (!DeviceUtils.isNetworkAvailable(activity)) {
            String msg = activity.getResources().getString(R.string.netease_mpay__login_network_err_server_read);
            result = new ApiResponse.ApiResult().failure(msg);
        } else {
            accountStore = new AccountStore(activity);
            devInfo = accountStore.getDevInfo();

            try {
                initDevice();
                // For mode "1" the username is checked before the password, so a missing username
                // is the error reported first; any mode other than "0" or "1" gives a client
                // parameter error.
                if (mode != null && mode.equals("1")) {
                    if (username == null) {
                        result = new ApiResponse.ApiResult()
                                .failure(resources.getString(R.string.netease_mpay__login_login_failed_urs_empty));
                    } else if (password == null) {
                        result = new ApiResponse.ApiResult()
                                .failure(resources.getString(R.string.netease_mpay__login_login_failed_password_empty));
                    } else {
                        result = loginWithPassword();
                    }
                } else if (mode != null && mode.equals("0")) {
                    result = loginWithToken();
                } else {
                    result = new ApiResponse.ApiResult()
                            .failure(resources.getString(R.string.netease_mpay__login_login_failed_login_client_param_error));
                }
            } catch (GameApiClient.ApiException e) {
                Logger.logError(e);
                // An isKind2 or isKind7 error from initDevice or from either login path clears the
                // stored device info and entry tokens before the failure is returned.
                if (e.isKind2() || e.isKind7()) {
                    accountStore.clearDevInfo();
                    accountStore.clearEntryTokens();
                }
                result = new ApiResponse.ApiResult().failure(e.getErrorMessage());
            }
        }
        return result;
    }

    /**
     * Runs on the UI thread. It dismisses the dialog if one was shown, then calls exactly one of
     * onSuccess, with result.data cast to LoginUser, or onFailure, with the message and retryable.
     */
    protected void handleResult(ApiResponse.ApiResult result) {
        if (showProgress) {
            dialog.dismissAllowingStateLoss();
        }
        if (result.success) {
            callback.onSuccess((GameApiClient.LoginUser) result.data);
        } else {
            callback.onFailure(result.message, retryable);
        }
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return doLogin();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((ApiResponse.ApiResult) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When showProgress is true, the activity must be a FragmentActivity or this cast throws.
        if (showProgress) {
            dialog = com.netease.mpay.widget.DialogHelper.AlertDialogFragment.newInstance(
                    R.layout.netease_mpay__login_progress_dialog,
                    R.id.netease_mpay__login_text,
                    resources.getString(R.string.netease_mpay__login_login_in_progress), null, false);
            dialog.showAllowStateLoss(((FragmentActivity) activity).getSupportFragmentManager(), "progress_dialog");
        }
    }

    public interface LoginCallback {
        void onSuccess(GameApiClient.LoginUser loginUser);

        void onFailure(String errMsg, boolean showRetry);
    }

}
