/*
 * Refresh button of the device-login failure dialog: it starts a new LoginAsyncTask on the same
 * client, since an AsyncTask instance can run only once.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class RetryLoginListener implements DialogInterface.OnClickListener {
    final RegisterWebPage.RegisterWebViewClient.LoginAsyncTask task;

    RetryLoginListener(RegisterWebPage.RegisterWebViewClient.LoginAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.client.new LoginAsyncTask().execute();
    }
}
