/*
 * Retry button of a failed-login alert: it disables the stored entry and calls MpayApi.relogin
 * with the saved code. One source is set by each constructor. A LoginRetryListener is checked
 * first and disables by name and type only, while a LoginResultCallback also passes the entry's
 * "11" extra.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final LoginResultCallback resultCallback;
    final LoginRetryListener retryListener;

    RetryClickListener(LoginResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        this.retryListener = null;
    }

    RetryClickListener(LoginRetryListener retryListener) {
        this.resultCallback = null;
        this.retryListener = retryListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (retryListener != null) {
            retryListener.accountStore.disableEntry(retryListener.entry.accountName, null, retryListener.entry.entryType);
            retryListener.api.relogin(retryListener.api.callback, retryListener.code);
            return;
        }
        resultCallback.accountStore.disableEntry(resultCallback.entry.accountName, (String) resultCallback.entry.extras.get("11"), resultCallback.entry.entryType);
        resultCallback.api.relogin(resultCallback.api.callback, resultCallback.code);
    }

}
