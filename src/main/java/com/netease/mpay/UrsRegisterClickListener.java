/*
 * Opens the server-configured account registration URL through UrsLoginPage.openAccountUrl, which
 * launches the web activity under request code 1.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.ActivityInspector.SafeClickListener;

class UrsRegisterClickListener extends SafeClickListener {

    final UrsLoginPage page;

    UrsRegisterClickListener(UrsLoginPage p) {
        this.page = p;
    }

    @Override
    protected void onSafeClick(View v) {
        page.openAccountUrl(page.accountManager.getServerConfig().registerUrl);
    }
}
