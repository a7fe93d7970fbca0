/*
 * Cancel-button handler: reports a logout if the default login changed since the page opened, ends
 * the dialog, sets result 0 and finishes the activity.
 */
package com.netease.mpay;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener {
    final LoginPage owner;

    CancelClickListener(LoginPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isAccountChanged() && owner.callback != null) {
            owner.callback.onLogout(owner.lastEntry.accountId);
        }
        owner.callback.onDialogFinish();
        owner.activity.setResult(0);
        owner.activity.finish();
    }
}
