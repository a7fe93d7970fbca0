package com.netease.mpay;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final LoginResultCallback resultCallback;
    final LoginRetryListener owner;

    RetryClickListener(LoginResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        this.owner = null;
    }

    RetryClickListener(LoginRetryListener owner) {
        this.resultCallback = null;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Disables the stored entry that failed, then restarts login with the original callback
        // and retry code.
        if (owner != null) {
            owner.statsHelper.disableEntry(owner.request.accountName, null, owner.request.entryType);
            owner.api.relogin(owner.api.callback, owner.retryCode);
            return;
        }
        // The entry's extras must hold a String or null under "11", or the cast throws. The entry
        // is disabled before relogin starts.
        resultCallback.accountStore.disableEntry(resultCallback.entry.accountName, (String) resultCallback.entry.extras.get("11"), resultCallback.entry.entryType);
        resultCallback.api.relogin(resultCallback.api.callback, resultCallback.loginType);
    }

}
