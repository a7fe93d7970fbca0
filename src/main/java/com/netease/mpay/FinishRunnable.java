/*
 * Runs on the Handler that CallbackForwarder posts to, passing the stored code to the forwarder's
 * wrapped PaymentCallback.
 */
package com.netease.mpay;

class FinishRunnable implements Runnable {
    final CallbackForwarder owner;
    final int code;

    FinishRunnable(CallbackForwarder owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public void run() {
        owner.callback.onFinish(code);
    }
}
