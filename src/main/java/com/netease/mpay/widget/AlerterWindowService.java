/*
 * Receives alerter intents, decodes their string extras and registry handle into fields, and
 * schedules window work on a Handler. If an alert is already visible, it retries every 100 ms
 * through ShowAlerterRunnable. Otherwise ShowAndHideRunnable shows the window and queues its
 * removal after displayDuration milliseconds.
 */
package com.netease.mpay.widget;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class AlerterWindowService extends IntentService {

    Handler handler;
    int displayDuration;
    /**
     * The runnables read displayDuration and alerterContent when they run, so they see the values
     * of the latest intent handled.
     */
    AlerterContent alerterContent;

    public AlerterWindowService() {
        super("AlerterWindowService");
        // Uses the looper of the constructing thread, which for a service is the main thread.
        // Posted runnables therefore touch windows there rather than on the intent worker thread.
        handler = new Handler();
    }

    final void showAlerter(String message, String gravity, String x, String y) {
        if (AlerterWindowManager.isShowing()) {
            handler.postDelayed(new ShowAlerterRunnable(this, message, gravity, x, y), 100);
        } else {
            handler.post(new ShowAndHideRunnable(this, message, gravity, x, y));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle data = intent.getExtras();
        String message = data.getString("0");
        String gravity = data.getString("1");
        String x = data.getString("2");
        String y = data.getString("3");
        String duration = data.getString("4");
        // With no duration extra, the alert stays 2000 ms.
        if (duration != null) displayDuration = Integer.valueOf(duration);
        else displayDuration = 2000;

        // -1 marks an intent sent without custom content.
        long viewIndex = intent.getLongExtra("5", -1);
        if (viewIndex == -1) {
            alerterContent = null;
        } else {
            alerterContent = (AlerterContent) AlerterLauncher.callbackRegistry.get(viewIndex);
        }
        showAlerter(message, gravity, x, y);
    }
}
