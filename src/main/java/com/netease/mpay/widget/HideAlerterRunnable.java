/*
 * Removes the current alert window using the service's application context. ShowAndHideRunnable
 * queues it after the display duration.
 */
package com.netease.mpay.widget;

class HideAlerterRunnable implements Runnable {

    final ShowAndHideRunnable showRunnable;

    HideAlerterRunnable(ShowAndHideRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void run() {
        AlerterWindowManager.dismiss(showRunnable.service.getApplicationContext());
    }

}
