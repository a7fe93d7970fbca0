/*
 * Completes the me/feed link post made by shareLinkByApi: it reports the response, then closes the
 * session and clears its token when openingSession is set.
 */
package com.netease.mpay.sharer;

import com.facebook.Request;
import com.facebook.Response;

class MeFeedCallback implements Request.Callback {
    final FacebookShareActivity owner;

    MeFeedCallback(FacebookShareActivity owner) {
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
