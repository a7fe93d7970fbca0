/*
 * Wraps an AuthenticationCallback so that each call is re-posted to the given Handler. Each method
 * only queues a small Runnable, and the wrapped callback then runs later on the handler's thread,
 * in posting order.
 */
package com.netease.mpay;

import android.os.Handler;

class PostingAuthenticationCallback implements AuthenticationCallback {

    final MpayApi api;
    final Handler handler;
    final AuthenticationCallback callback;

    PostingAuthenticationCallback(MpayApi api, Handler handler, AuthenticationCallback callback) {
        this.api = api;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onDialogFinish() {
        handler.post(new DialogFinishRunnable(this));
    }

    @Override
    public void onGuestBindSuccess(User loginUser) {
        handler.post(new GuestBindSuccessRunnable(this, loginUser));
    }

    @Override
    public void onLoginSuccess(User loginUser) {
        handler.post(new LoginSuccessRunnable(this, loginUser));
    }

    @Override
    public void onLogout(String userId) {
        handler.post(new LogoutRunnable(this, userId));
    }
}
