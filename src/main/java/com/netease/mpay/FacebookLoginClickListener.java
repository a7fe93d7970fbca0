/*
 * Starts Facebook login on the login page with both arguments null; as a SafeClickListener it
 * reacts through onSafeClick rather than onClick.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.ActivityInspector;

class FacebookLoginClickListener extends ActivityInspector.SafeClickListener {
    final LoginPage loginPage;

    FacebookLoginClickListener(LoginPage loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    protected void onSafeClick(View v) {
        loginPage.startFacebookLogin(null, null);
    }
}
