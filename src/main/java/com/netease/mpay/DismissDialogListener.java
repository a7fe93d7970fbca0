/*
 * View click handler for the continue button of the payment exit dialog: it dismisses that dialog
 * and leaves the payment page open.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final PaymentWebPage page;
    final Dialog dialog;

    DismissDialogListener(PaymentWebPage page, Dialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
    }
}
