package com.netease.mpay;

import android.content.DialogInterface;

/**
 * Disables the stored entry that failed, then restarts login with the original callback and retry
 * code.
 */
class RetryClickListener implements DialogInterface.OnClickListener {
    final LoginRetryListener owner;

    RetryClickListener(LoginRetryListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.statsHelper.disableEntry(owner.request.accountName, null, owner.request.entryType);
        owner.api.startLogin(owner.api.loginCallback, owner.retryCode);
    }
}
