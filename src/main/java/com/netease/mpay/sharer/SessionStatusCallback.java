/*
 * Reacts to Facebook session state changes for FacebookShareActivity and stores each session it
 * sees on the activity. An opened session with publish permission dispatches the pending share
 * once, guarded by inProgress, and a token update with permission reruns performShare. Missing
 * permission or a failed login ends the share with a 201 result and finishes the activity.
 */
package com.netease.mpay.sharer;

import com.facebook.Session;
import com.facebook.SessionState;
import com.netease.mpay.widget.R;

class SessionStatusCallback implements Session.StatusCallback {
    final FacebookShareActivity owner;

    SessionStatusCallback(FacebookShareActivity owner) {
        this.owner = owner;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // Storing the session here is how a session created in openSession reaches the activity.
        owner.session = session;
        if (state == SessionState.OPENED) {
            if (owner.hasPublishPermission()) {
                // inProgress lets only the first OPENED call dispatch the share.
                if (!owner.inProgress) {
                    owner.inProgress = true;
                    owner.dispatchShare();
                }
            } else {
                String message = owner.activity.getResources().getString(
                        R.string.netease_mpay__widget_network_err_client_protocol);
                ShareResults shareResults = new ShareResults();
                shareResults.success = false;
                shareResults.errorMessage = message;
                shareResults.resultCode = 201;

                owner.callback.onCompleted(shareResults);
                owner.activity.finish();
                owner.inProgress = false;
            }
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            // Reached after a publish permission request; performShare then finds an open session
            // with permission and dispatches the share.
            if (owner.hasPublishPermission()) {
                owner.performShare(owner.pendingAction);
            } else {
                String message = owner.activity.getResources().getString(
                        R.string.netease_mpay__widget_network_err_client_protocol);
                ShareResults shareResults = new ShareResults();
                shareResults.success = false;
                shareResults.errorMessage = message;
                shareResults.resultCode = 201;

                owner.callback.onCompleted(shareResults);
                owner.activity.finish();
                owner.inProgress = false;
            }
        } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
            String message = owner.activity.getResources().getString(
                    R.string.netease_mpay__login_network_err_data_parsing);
            ShareResults shareResults = new ShareResults();
            shareResults.success = false;
            shareResults.errorMessage = message;
            shareResults.resultCode = 201;

            owner.callback.onCompleted(shareResults);
            owner.activity.finish();

            owner.inProgress = false;
        }
    }
}
