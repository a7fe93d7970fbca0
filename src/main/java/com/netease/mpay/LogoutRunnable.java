/*
 * Delivers onLogout with the stored user id to the wrapped callback when
 * PostingAuthenticationCallback's handler runs it.
 */
package com.netease.mpay;

class LogoutRunnable implements Runnable {

    final PostingAuthenticationCallback posting;
    final String userId;

    LogoutRunnable(PostingAuthenticationCallback posting, String userId) {
        this.posting = posting;
        this.userId = userId;
    }

    @Override
    public void run() {
        posting.callback.onLogout(userId);
    }
}
