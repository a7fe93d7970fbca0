package com.netease.mpay;

class LogoutRunnable implements Runnable {

    final PostingAuthenticationCallback posting;
    final String message;

    LogoutRunnable(PostingAuthenticationCallback posting, String message) {
        this.posting = posting;
        this.message = message;
    }

    @Override
    public void run() {
        // Passes along the user id that onLogout was originally called with.
        posting.callback.onLogout(message);
    }
}
