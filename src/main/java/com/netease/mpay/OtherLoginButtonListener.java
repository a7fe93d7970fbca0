package com.netease.mpay;

import android.content.DialogInterface;

/**
 * The "other login" button of the guest confirmation dialog. The dialog closes itself, which
 * leaves the login page with its other channels.
 */
class OtherLoginButtonListener implements DialogInterface.OnClickListener {

    OtherLoginButtonListener(GuestLoginHelper helper) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
