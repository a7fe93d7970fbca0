/*
 * Completes a /me/feed status post: it reports the Graph response through the activity, then
 * closes the session and clears its token if the activity opened the session for this share.
 */
package com.netease.mpay.sharer;

import com.facebook.Request;
import com.facebook.Response;

class FeedRequestCallback implements Request.Callback {
    final FacebookShareActivity owner;

    FeedRequestCallback(FacebookShareActivity owner) {
        this.owner = owner;
    }


    @Override
    public void onCompleted(Response response) {
        owner.finishFromResponse(response);
        if (owner.session != null && owner.openingSession) {
            owner.session.closeAndClearTokenInformation();
        }
    }
}
