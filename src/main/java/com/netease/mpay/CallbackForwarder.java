/*
 * Wraps a PaymentCallback so that each onFinish code is posted to the given Handler and delivered
 * later, through FinishRunnable, on that Handler's thread.
 */
package com.netease.mpay;

import android.os.Handler;

class CallbackForwarder implements PaymentCallback {
    final MpayApi api;
    final Handler handler;
    final PaymentCallback callback;

    CallbackForwarder(MpayApi api, Handler handler, PaymentCallback callback) {
        this.api = api;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onFinish(int code) {
        handler.post(new FinishRunnable(this, code));
    }
}
