/*
 * Receives the outcome of an AsyncLoginTask login for one stored account entry. On success it
 * shows the welcome for the entry's account name and type. It then passes a User, built from the
 * device account and the returned user id, token, login type and bound id, to the api's login
 * callback. On failure it shows the error in an alert whose retry button is wired to a
 * RetryClickListener on this listener.
 */
package com.netease.mpay;

import com.netease.mpay.widget.DialogHelper;
import com.netease.mpay.widget.R;

class LoginRetryListener implements AsyncLoginTask.LoginCallback {
    final MpayApi api;
    final AccountStore.AccountEntry entry;
    final AccountStore.DevInfo devInfo;
    final AccountStore accountStore;
    final Integer code;

    LoginRetryListener(MpayApi api, AccountStore.AccountEntry entry, AccountStore.DevInfo devInfo, AccountStore accountStore, Integer code) {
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
    public void onFailure(String error, boolean friendly) {
        new DialogHelper(api.activity)
                .showAlert(error
                        , api.activity.getResources().getString(R.string.netease_mpay__login_login_retry)
                        , new RetryClickListener(this));
    }
}
