/*
 * Dialog button handler for the payment network-error alert: clicking it ends the payment page
 * with result code 5 through finishWithResult.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    final PaymentWebPage.PaymentWebViewClient client;

     ExitOnClickListener(PaymentWebPage.PaymentWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        client.page.finishWithResult();
    }
}
