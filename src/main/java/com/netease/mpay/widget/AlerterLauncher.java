/*
 * Packs alerter settings into an Intent and starts AlerterWindowService, which shows the alert as
 * a floating window. A setting travels as a string extra under keys "0" to "4" only when it
 * differs from the -1 unset marker. Custom content is registered in the static callbackRegistry,
 * and the handle it returns is sent under "5".
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.content.Intent;

public class AlerterLauncher {
    private Context context;
    private AlerterParams params;

    public AlerterLauncher(Context context) {
        this.context = context;
        params = new AlerterParams();
    }

    public void showWithCurrentView() {
        // Sends a null text, so the service draws the registered view instead of a message; does
        // nothing when no view is set.
        if (params.hasView(params.view)) {
            startAlerter((String) null);
        }
    }

    public void setView(AlerterContent content) {
        params.view = content;
    }

    public void startAlerter(String text) {
        Intent i = new Intent(context, AlerterWindowService.class);
        i.putExtra("0", text);

        if (params.isSet(params.gravity))
            i.putExtra("1", String.valueOf(params.gravity));
        if (params.isSet(params.offsetX))
            i.putExtra("2", String.valueOf(params.offsetX));
        if (params.isSet(params.offsetY))
            i.putExtra("3", String.valueOf(params.offsetY));
        if (params.isSet(params.durationMillis))
            i.putExtra("4", String.valueOf(params.durationMillis));
        // The service reads this handle with getLongExtra("5", -1) and fetches the content back
        // from the same registry.
        if (params.hasView(params.view))
            i.putExtra("5", callbackRegistry.register(params.view));

        context.startService(i);
    }


    /**
     * -1 means unset for every int field, so a genuine value of -1 is never sent.
     */
    private class AlerterParams {

        public int gravity;
        public int offsetX;
        public int offsetY;
        public int durationMillis;
        public AlerterContent view;

        public AlerterParams() {
            gravity = -1;
            offsetX = -1;
            offsetY = -1;
            durationMillis = -1;
            view = null;
        }

        public boolean isSet(int value) {
            return value != -1;
        }

        public boolean hasView(AlerterContent view) {
            return view != null;
        }
    }

    public static CallbackRegistry callbackRegistry = new CallbackRegistry();
}
