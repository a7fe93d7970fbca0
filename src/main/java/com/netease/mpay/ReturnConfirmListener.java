/*
 * Confirm button of the payment exit dialog: it dismisses the dialog and ends payment through
 * payNavigator based on the page's orderStatus.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.view.View;

class ReturnConfirmListener implements View.OnClickListener {
    final PaymentWebPage page;
    final Dialog dialog;

    ReturnConfirmListener(PaymentWebPage page, Dialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
        // Finish according to the last queried order status
        switch (page.orderStatus) {
            // -100 (no status fetched yet), 1 and any status not listed end as failure with 2; 0
            // and 7 end with state 2; only 4 ends as success.
            case -100:
            case 1:
                page.payNavigator.finishWithFailure(2);
                break;
            case 0:
            case 7:
                page.payNavigator.finishWithState(2);
                break;
            case 4:
                page.payNavigator.finishAsSuccess();
                break;
            default:
                page.payNavigator.finishWithFailure(2);
                break;
        }
    }
}
