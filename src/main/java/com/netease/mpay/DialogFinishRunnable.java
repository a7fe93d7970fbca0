/*
 * Forwards onDialogFinish to the wrapped callback when PostingAuthenticationCallback's handler
 * runs it.
 */
package com.netease.mpay;

class DialogFinishRunnable implements Runnable {

    final PostingAuthenticationCallback posting;

    DialogFinishRunnable(PostingAuthenticationCallback posting) {
        this.posting = posting;
    }

    @Override
    public void run() {
        posting.callback.onDialogFinish();
    }
}
