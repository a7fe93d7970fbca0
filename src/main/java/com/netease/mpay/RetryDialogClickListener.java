/*
 * Retry button of the alert shown by RetryLoginCallback: it disables the stored entry by its name,
 * its "11" extra and its type, then asks MpayApi to relogin with the same callback and code.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class RetryDialogClickListener implements DialogInterface.OnClickListener {

    final RetryLoginCallback retryCallback;

    RetryDialogClickListener(RetryLoginCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        retryCallback.accountStore.disableEntry(retryCallback.entry.accountName, (String) retryCallback.entry.extras.get("11"), retryCallback.entry.entryType);
        retryCallback.api.relogin(retryCallback.api.callback, retryCallback.code);
    }

}
