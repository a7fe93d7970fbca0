/*
 * Turns native Facebook dialog results into ShareResults for the activity's callback. onComplete
 * counts only a completed dialog with a "post" gesture as success, and onError passes the error
 * and data to finishFromDialog.
 */
package com.netease.mpay.sharer;

import android.os.Bundle;

import com.facebook.widget.FacebookDialog;
import com.netease.mpay.widget.R;

class NativeDialogCallback implements FacebookDialog.Callback {
    final FacebookShareActivity owner;

    NativeDialogCallback(FacebookShareActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
        // whether the user cancelled and the reason is returned by data
        ShareResults results = new ShareResults();
        if (FacebookDialog.getNativeDialogDidComplete(data)) {
            String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
            String postId = FacebookDialog.getNativeDialogPostId(data);
            // Success needs a "post" gesture plus either a post id or a native dialog reported as
            // available. Example: gesture "post", no post id and canPresentShareDialog true gives
            // 200. Anything else, including a dialog that did not complete, gives 202 with the
            // cancel text.
            if (gesture.equalsIgnoreCase("post")
                    && (postId != null || owner.canPresentShareDialog || owner.canPresentPhotoDialog)) {
                results.success = true;
                results.resultCode = 200;
                results.errorMessage = null;
            } else {
                results.success = false;
                results.resultCode = 202;
                results.errorMessage = owner.activity.getResources().getString(
                        R.string.netease_mpay__share_result_message_cancel);
            }
        } else {
            results.success = false;
            results.resultCode = 202;
            results.errorMessage = owner.activity.getResources().getString(
                    R.string.netease_mpay__share_result_message_cancel);
        }

        // Close the session if it was opened here for sharing.
        if (owner.session != null && owner.openingSession) {
            owner.session.closeAndClearTokenInformation();
        }
        // Unlike finishFromDialog, this path also closes the session when openingSession is set,
        // and it does so before reporting.
        owner.inProgress = false;
        owner.callback.onCompleted(results);
        owner.activity.finish();

    }

    @Override
    public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
                        Bundle data) {
        owner.finishFromDialog(data, error);
    }
}
