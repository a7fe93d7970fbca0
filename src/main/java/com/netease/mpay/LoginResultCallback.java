/*
 * Reports the outcome of a relogin started by MpayApi. Success shows the welcome for the stored
 * entry and forwards a User, built from the stored device account and the returned login fields,
 * to MpayApi's callback. Failure shows an alert whose retry button, through RetryClickListener,
 * disables the entry and runs relogin again with the same code.
 */
package com.netease.mpay;

import com.netease.mpay.widget.R;

class LoginResultCallback implements LoginCallback {
    final MpayApi api;
    final AccountStore.AccountEntry entry;
    final AccountStore.DevInfo devInfo;
    final AccountStore accountStore;
    final Integer code;

    LoginResultCallback(MpayApi api, AccountStore.AccountEntry entry, AccountStore.DevInfo devInfo, AccountStore accountStore, Integer code) {
        this.api = api;
        this.entry = entry;
        this.devInfo = devInfo;
        this.accountStore = accountStore;
        this.code = code;
    }

    @Override
    public void onLoginSuccess(GameApiClient.LoginUser loginUser) {
        LoginPage.showWelcome(api.activity, entry.accountName, entry.entryType);
        User user = new User(devInfo.account, loginUser.userId, loginUser.token, loginUser.loginType, loginUser.bindUserId);
        api.callback.onLoginSuccess(user);
    }

    @Override
    public void onLoginFailed(String message) {
        String retryText = api.activity.getResources().getString(R.string.netease_mpay__login_login_retry);
        new com.netease.mpay.widget.DialogHelper(api.activity).showAlert(message, retryText, new RetryClickListener(this));
    }
}
