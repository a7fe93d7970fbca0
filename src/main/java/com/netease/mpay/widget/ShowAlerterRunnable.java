/*
 * Retries a pending alert by calling the service's showAlerter again with the same text and
 * placement; showAlerter reposts it every 100 ms until no alert is showing.
 */
package com.netease.mpay.widget;

class ShowAlerterRunnable implements Runnable {

    final AlerterWindowService service;
    final String text;
    final String gravity;
    final String offsetX;
    final String offsetY;

    ShowAlerterRunnable(AlerterWindowService service, String text, String gravity, String offsetX,
            String offsetY) {
        this.service = service;
        this.text = text;
        this.gravity = gravity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void run() {
        service.showAlerter(text, gravity, offsetX, offsetY);
    }

}
