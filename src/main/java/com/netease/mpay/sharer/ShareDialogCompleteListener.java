/*
 * Passes a finished web dialog's bundle and error to the owning FacebookShareActivity. It then
 * closes that activity's session and clears its token, but only when a session exists and
 * openingSession is set.
 */
package com.netease.mpay.sharer;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

class ShareDialogCompleteListener implements WebDialog.OnCompleteListener {

    final FacebookShareActivity sharer;

    ShareDialogCompleteListener(final FacebookShareActivity sharer) {
        this.sharer = sharer;
    }

    @Override
    public void onComplete(Bundle bundle, FacebookException error) {
        sharer.finishFromDialog(bundle, error);

        // This runs after finishFromDialog, so the session is still open while the result is
        // handled.
        if (sharer.session != null && sharer.openingSession) {
            sharer.session.closeAndClearTokenInformation();
        }
    }

}
