/*
 * Delivers onGuestBindSuccess with the stored user to the wrapped callback when
 * PostingAuthenticationCallback's handler runs it.
 */
package com.netease.mpay;

class GuestBindSuccessRunnable implements Runnable {

    final PostingAuthenticationCallback posting;
    final User user;

    GuestBindSuccessRunnable(PostingAuthenticationCallback posting, User user) {
        this.posting = posting;
        this.user = user;
    }

    @Override
    public void run() {
        posting.callback.onGuestBindSuccess(user);
    }
}
