/*
 * Handles clicks on a DialogHelper alert's negative button. It passes the click on to the caller's
 * listener as BUTTON_NEGATIVE with the dialog, then dismisses the dialog.
 */
package com.netease.mpay.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class NegativeButtonListener implements View.OnClickListener {

    final DialogHelper dialogHelper;
    final DialogInterface.OnClickListener listener;
    final AlertDialog dialog;

    NegativeButtonListener(DialogHelper dialogHelper,
            DialogInterface.OnClickListener listener, AlertDialog dialog) {
        this.dialogHelper = dialogHelper;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        // Dismissal runs after the listener, and also when there is no listener, so the button
        // always closes the dialog.
        dialog.dismiss();
    }

}
