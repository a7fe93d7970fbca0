package com.netease.mpay;

import android.content.DialogInterface;

/**
 * The "guest login" button of the guest confirmation dialog: starts the guest login task.
 */
class GuestLoginButtonListener implements DialogInterface.OnClickListener {

    final GuestLoginHelper helper;

    GuestLoginButtonListener(GuestLoginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.new LoginTask(helper.activity, helper.gameId, helper.listener, helper.showProgress).execute();
    }
}
