package com.netease.mpay;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final LoginResultCallback resultCallback;

    RetryClickListener(LoginResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The entry's extras must hold a String or null under "11", or the cast throws. The entry
        // is disabled before relogin starts.
        resultCallback.accountStore.disableEntry(resultCallback.entry.accountName, (String) resultCallback.entry.extras.get("11"), resultCallback.entry.entryType);
        resultCallback.api.relogin(resultCallback.api.callback, resultCallback.loginType);
    }

}
