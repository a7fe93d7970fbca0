/*
 * Dialog button handler for the second button of the payment network-error alert; it closes the
 * page through the command handler's finishByResult.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class FallbackClickListener implements DialogInterface.OnClickListener {
    final PaymentWebPage.PaymentWebViewClient client;

    FallbackClickListener(PaymentWebPage.PaymentWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        client.page.commandHandler.finishByResult();
    }
}
