/*
 * Handles the continue button of ChannelSelectorActivity's cancel dialog: a click only dismisses
 * the dialog, so the channel list stays open.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ChannelSelectorActivity owner;
    final Dialog dialog;

    DismissClickListener(ChannelSelectorActivity owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;        
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
