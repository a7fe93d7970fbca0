/*
 * Dialog button handler for a failed device login: clicking it finishes the registration page's
 * activity, reached through the task's client and page.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class CancelLoginListener implements DialogInterface.OnClickListener {
    final RegisterWebPage.RegisterWebViewClient.LoginAsyncTask task;

    CancelLoginListener(RegisterWebPage.RegisterWebViewClient.LoginAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.client.page.activity.finish();
    }
}
