/*
 * Receives the outcome of the asynchronous login started by UrsLoginPage.submitLogin. On success
 * it closes the progress dialog and shows a welcome. It then either hands a User to the
 * authentication callback (login type "1") or returns device id, user id, token and an optional
 * bind id to the caller as result 0. On failure it shows the message for 2000 ms and, when
 * clearSession is set, empties the password and clears the stored session of the typed account.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

class LoginTaskListener implements AsyncLoginTask.LoginCallback {

    final UrsLoginPage page;

    LoginTaskListener(UrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(GameApiClient.LoginUser loginUser) {

        page.progressDialog.dismissAllowingStateLoss();
        LoginPage.showWelcome(page.activity, loginUser.displayUsername, 1);
        if(page.loginType.equals("1")){
            page.authCallback.onLoginSuccess(new User(loginUser.deviceId, loginUser.userId,loginUser.token,1, loginUser.bindUserId));
            page.activity.finish();
        }else{
            Intent intent = new Intent();
            final Bundle extra = new Bundle();
            extra.putString("0", loginUser.deviceId);
            extra.putString("1", loginUser.userId);
            extra.putString("2", loginUser.token);
            // Key "3" is written only when a bind id exists, so a caller reading it otherwise gets
            // null.
            if (loginUser.bindUserId != null) {
                extra.putString("3", loginUser.bindUserId);
            }
            intent.putExtras(extra);
            page.activity.setResult(0, intent);
            page.activity.finish();
        }
    }

    @Override
    public void onFailure(String msg, boolean clearSession) {
        page.progressDialog.dismissAllowingStateLoss();
        page.failTipView.show(msg, 2000);
        if (clearSession) {
            // Reloads the cached type-1 entries from the store before emptying the password, so
            // the password text change and later lookups see the store's current list.
            page.accountEntries = page.accountManager.getEntriesByType(1);
            page.passwordInput.setText("");
            AccountStore.AccountEntry autoLoginAccount = page.accountManager.findEntry(page.ursInput.getText().toString(), null, 1);
            if (autoLoginAccount != null) {
                new SessionClearTask(page.activity, page.gameId, autoLoginAccount, page.accountManager.getDevInfo(),true)
                        .execute();
            }
        }
    }
}
