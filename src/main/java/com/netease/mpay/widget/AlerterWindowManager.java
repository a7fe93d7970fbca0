/*
 * Adds and removes one floating alert window through the system WindowManager, tracking it in a
 * single static view. show does nothing while that view is present, and dismiss clears it, so at
 * most one alert is on screen. Gravity and offsets arrive as strings from the service intent and
 * are parsed here, with defaults when absent.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class AlerterWindowManager {
    private static LinearLayout alerterView;

    public static void show(Context context, String message, String gravity,
                            String offsetX, String offsetY, AlerterContent content) {
        if (!isShowing()) {
            if (content == null) {
                AlerterView.setText(message);
                // setText must come first, because the AlerterView constructor copies the static
                // text.
                alerterView = new AlerterView(context);
            } else {
                alerterView = content.createView();
            }

            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            wmParams.format = PixelFormat.TRANSPARENT;
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Integer.valueOf throws NumberFormatException on a non-numeric string; with no
            // gravity, the window sits at the top, centred horizontally.
            if (gravity != null) wmParams.gravity = Integer.valueOf(gravity);
            else wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            if (offsetX != null) wmParams.x = Integer.valueOf(offsetX);
            // Only y has a default (35); an absent x keeps whatever LayoutParams starts with.
            if (offsetY != null) wmParams.y = Integer.valueOf(offsetY);
            else wmParams.y = 35;
            // AlerterView.width and height are filled only once an AlerterView is built, which
            // happens just above in this same branch.
            wmParams.width = content == null ? AlerterView.width : content.getWidth();
            wmParams.height = content == null ? AlerterView.height : content.getHeight();
            WindowManager windowManager = getWindowManager(context);
            windowManager.addView(alerterView, wmParams);
        }
    }

    public static void dismiss(Context context) {
        if (alerterView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(alerterView);
            // Clearing the field makes isShowing report false, so the next show can proceed.
            alerterView = null;
        }
    }

    public static boolean isShowing() {
        return alerterView != null;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
