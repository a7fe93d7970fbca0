/*
 * Receives an AsyncLoginTask result during a relogin. Success shows the welcome for the stored
 * entry and forwards a User with the stored device account to MpayApi's callback. Failure either
 * shows a retry alert or calls relogin again at once.
 */
package com.netease.mpay;

import com.netease.mpay.widget.R;

class RetryLoginCallback implements AsyncLoginTask.LoginCallback {

    final MpayApi api;
    final AccountStore.AccountEntry entry;
    final AccountStore.DevInfo devInfo;
    final AccountStore accountStore;
    final Integer code;

    RetryLoginCallback(MpayApi api, AccountStore.AccountEntry entry, AccountStore.DevInfo devInfo, AccountStore accountStore, Integer code) {
        this.api = api;
        this.entry = entry;
        this.devInfo = devInfo;
        this.accountStore = accountStore;
        this.code = code;
    }

    @Override
    public void onSuccess(GameApiClient.LoginUser loginUser) {
        LoginPage.showWelcome(api.activity, entry.accountName, entry.entryType);
        User user = new User(devInfo.account, loginUser.userId, loginUser.token, loginUser.loginType, loginUser.bindUserId);
        api.callback.onLoginSuccess(user);
    }

    @Override
    public void onFailure(String message, boolean showRetry) {
        // showRetry is the task's retryable flag; when it is false, relogin runs immediately with
        // no alert and without disabling the entry.
        if (showRetry) {
            String retryText = api.activity.getResources().getString(R.string.netease_mpay__login_login_retry);
            new com.netease.mpay.widget.DialogHelper(api.activity).showAlert(message, retryText, new RetryDialogClickListener(this));
        } else {
            api.relogin(api.callback, code);
        }
    }
}
