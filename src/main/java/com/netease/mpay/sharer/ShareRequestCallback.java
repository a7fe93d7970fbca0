/*
 * Hands a completed Facebook SDK request's response to FacebookShareActivity.finishFromResponse.
 * It then closes the activity's session and clears its token if a session exists and
 * openingSession is set.
 */
package com.netease.mpay.sharer;

import com.facebook.Request;
import com.facebook.Response;

class ShareRequestCallback implements Request.Callback {

    final FacebookShareActivity sharer;

    ShareRequestCallback(final FacebookShareActivity sharer) {
        this.sharer = sharer;
    }

    @Override
    public void onCompleted(Response response) {
        sharer.finishFromResponse(response);

        if (sharer.session != null && sharer.openingSession) {
            sharer.session.closeAndClearTokenInformation();
        }
    }
}
