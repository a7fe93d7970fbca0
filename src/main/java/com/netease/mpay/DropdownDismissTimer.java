/*
 * Repeating task tied to one UrsLoginPage that polls the account field's dropdown and dismisses it
 * on each tick. Its poll interval lengthens as time passes. It stops once timeoutMillis has
 * elapsed, or once a popup that was seen open is found closed.
 */
package com.netease.mpay;

import android.os.SystemClock;

import com.netease.mpay.widget.TaskRunner.RepeatingTask;

/**
 * Keeps dismissing the URS dropdown until the timeout passes or the popup,
 * once shown, has been closed.
 */
class DropdownDismissTimer extends RepeatingTask {

    final UrsLoginPage page;
    final long timeoutMillis;
    final long startTime;

    /**
     * Set on the first tick that finds the popup closed after it was seen open; shouldStop then
     * ends the task before the timeout.
     */
    private boolean forceDismiss = false;
    private boolean popupWasShown = false;

    DropdownDismissTimer(UrsLoginPage p, long startTime, long timeoutMillis) {
        page = p;
        this.startTime = startTime;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * The interval grows with age: 10 ms after start it is 1, at 50 ms it is 3, and from 100 ms on
     * it is 6.
     */
    @Override
    protected long getInterval() {
        long timeSinceStart = SystemClock.elapsedRealtime() - startTime;
        if (timeSinceStart < 25L) {
            return 1L;
        }
        if (timeSinceStart < 100) {
            return 3L;
        }
        return 6L;
    }

    @Override
    protected boolean shouldStop() {
        return SystemClock.elapsedRealtime() - startTime > timeoutMillis || forceDismiss;
    }

    /**
     * If the popup is never shown, forceDismiss stays false and only the timeout ends the task;
     * dismissDropDown runs on every tick either way.
     */
    @Override
    protected void onTick() {
        if (page.ursInput.isPopupShowing()) {
            popupWasShown = true;
        } else {
            if (popupWasShown) {
                forceDismiss = true;
            }
        }
        page.ursInput.dismissDropDown();
    }
}
