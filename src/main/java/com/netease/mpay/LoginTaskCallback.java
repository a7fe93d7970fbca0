/*
 * Handles the AsyncLoginTask result for the login page's login button. Success reports a logout of
 * the previous account when the account changed, shows the welcome for the selected entry,
 * forwards the user with the page's device account and finishes the activity; failure picks a
 * follow-up from the entry's type and what is still stored.
 */
package com.netease.mpay;

class LoginTaskCallback implements AsyncLoginTask.LoginCallback {

    final LoginPage.LoginButtonClickListener listener;

    LoginTaskCallback(LoginPage.LoginButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(GameApiClient.LoginUser loginUser) {
        if (listener.owner.isAccountChanged() && listener.owner.callback != null) {
            listener.owner.callback.onLogout(listener.owner.lastEntry.accountId);
        }
        LoginPage.showWelcome(listener.owner.activity, listener.owner.selectedEntry.accountName, listener.owner.selectedEntry.entryType);
        listener.owner.callback.onLoginSuccess(new User(listener.owner.devInfo.account, loginUser.userId, loginUser.token, loginUser.loginType, loginUser.bindUserId));
        listener.owner.activity.finish();
    }

    @Override
    public void onFailure(String errMsg, boolean showRetry) {
        // Looked up again after the attempt, because a failed token check in the task may have
        // consumed or removed this entry's token.
        AccountStore.AccountEntry existingEntry = listener.owner.loginManager.findEntry(listener.owner.selectedEntry.accountName, listener.getEntryDisplayName(listener.owner.selectedEntry), listener.owner.selectedEntry.entryType);
        // A type 1 entry without a stored token opens URS login prefilled with the error and name;
        // a type 2 entry that is gone returns to the login page; anything else only shows the
        // error.
        if (listener.owner.selectedEntry.entryType == 1 && (existingEntry == null || existingEntry.token == null)) {
            LoginPage.UrsLoginPrefill ursLoginRequest = listener.owner.new UrsLoginPrefill(errMsg, listener.owner.selectedEntry.accountName);
            listener.owner.startUrsLogin(ursLoginRequest);
        } else if (listener.owner.selectedEntry.entryType == 2 && existingEntry == null) {
            listener.owner.showLoginPage();
            listener.owner.failToast.show(errMsg, 2000);
        } else {
            listener.owner.failToast.show(errMsg, 2000);
        }
    }

}
