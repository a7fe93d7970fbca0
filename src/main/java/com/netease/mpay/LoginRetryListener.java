package com.netease.mpay;

import com.netease.mpay.widget.DialogHelper;
import com.netease.mpay.widget.R;

/**
 * Login callback that offers a retry dialog on failure instead of reporting the error to the
 * caller. On success it shows the welcome message, then passes a User built from the stored
 * account and the returned login data.
 */
class LoginRetryListener implements AsyncLoginTask.LoginCallback {
    final MpayApi api;
    final AccountStore.AccountEntry request;
    final AccountStore.DevInfo account;
    final AccountStore statsHelper;
    final Integer retryCode;

    LoginRetryListener(MpayApi api, AccountStore.AccountEntry request, AccountStore.DevInfo account, AccountStore statsHelper, Integer retryCode) {
        this.api = api;
        this.request = request;
        this.account = account;
        this.statsHelper = statsHelper;
        this.retryCode = retryCode;
    }

    @Override
    public void onSuccess(GameApiClient.LoginUser loginUser) {
        LoginPage.showWelcome(api.activity, request.accountName, request.entryType);
        User user;
        user = new User(account.account, loginUser.userId, loginUser.token, loginUser.loginType, loginUser.bindUserId);
        api.callback.onLoginSuccess(user);
    }

    /**
     * The friendly flag is ignored and the error text is shown as given. The retry button leads to
     * RetryClickListener.
     */
    @Override
    public void onFailure(String error, boolean friendly) {
        new DialogHelper(api.activity)
                .showAlert(error
                        , api.activity.getResources().getString(R.string.netease_mpay__login_login_retry)
                        , new RetryClickListener(this));
    }
}
