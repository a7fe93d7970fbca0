/*
 * Shows the alert with the stored text and placement plus the service's current alerterContent,
 * then schedules HideAlerterRunnable to remove it after the service's displayDuration.
 */
package com.netease.mpay.widget;

class ShowAndHideRunnable implements Runnable {

    final AlerterWindowService service;
    final String text;
    final String gravity;
    final String offsetX;
    final String offsetY;

    ShowAndHideRunnable(AlerterWindowService service, String text, String gravity, String offsetX,
            String offsetY) {
        this.service = service;
        this.text = text;
        this.gravity = gravity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void run() {
        AlerterWindowManager.show(service.getApplicationContext(), text, gravity, offsetX, offsetY,
                service.alerterContent);
        // The dismiss is queued even when show found a window already present; when it runs, it
        // removes whichever window is showing at that time.
        service.handler.postDelayed(new HideAlerterRunnable(this), service.displayDuration);
    }

}
