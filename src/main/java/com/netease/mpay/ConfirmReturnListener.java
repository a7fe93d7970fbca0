/*
 * Handles the confirm-return button of the payment exit dialog: it closes the dialog, then ends
 * the payment through the fragment's command handler.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class ConfirmReturnListener implements View.OnClickListener {
    final Dialog dialog;
    final SkrillPaymentFragment fragment;

    ConfirmReturnListener(SkrillPaymentFragment skrillPaymentFragment, Dialog dialog) {
        this.fragment = skrillPaymentFragment;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The dialog is dismissed first so it doesn't outlive the finishing activity.
        this.dialog.dismiss();
        this.fragment.commandHandler.finishByResult();
    }
}
