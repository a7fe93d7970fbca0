package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that dismisses the dialog first, then calls finishCancelled on the target
 * activity.
 */
class DismissThenCallbackListener implements View.OnClickListener {
    final ChannelSelectorActivity target;
    final Dialog dialog;

    DismissThenCallbackListener(ChannelSelectorActivity target, Dialog dialog) {
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
        target.finishCancelled();
    }
}
