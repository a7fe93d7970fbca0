/*
 * Receives the guest login result for the login page. On success it reports a logout of the
 * previous account if the account changed, shows the welcome, reports the guest user and finishes
 * the activity. On failure it returns to the login page and shows the error through failToast.
 */
package com.netease.mpay;

class GuestLoginCallback implements GuestLoginHelper.LoginCallback {

    final LoginPage.GuestChannelClickListener listener;

    GuestLoginCallback(LoginPage.GuestChannelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(GameApiClient.GuestUser guestUser) {
        if (listener.owner.isAccountChanged() && listener.owner.callback != null) {
            listener.owner.callback.onLogout(listener.owner.lastEntry.accountId);
        }
        LoginPage.showWelcome(listener.owner.activity, guestUser.displayUsername, guestUser.loginType);

        AccountStore.DevInfo devInfo = listener.owner.loginManager.getDevInfo();
        if (listener.owner.callback != null) {
            // The device account comes from loginManager's stored device info, which must be
            // non-null here or this line throws.
            listener.owner.callback.onLoginSuccess(new User(devInfo.account, guestUser.userId, guestUser.token, guestUser.loginType, null));
        }
        listener.owner.activity.finish();
    }

    @Override
    public void onFailure(String errMsg) {
        listener.owner.showLoginPage();
        listener.owner.failToast.show(errMsg, 2000);
    }
}
