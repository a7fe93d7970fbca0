package com.netease.mpay.widget;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class AlerterWindowManager {
    private static LinearLayout alerterView;

    public static void show(Context context, String message, String gravity,
                            String offsetX, String offsetY, AlerterContent AlerterContent) {
        if (!isShowing()) {
            if (AlerterContent == null) {
                AlerterView.setText(message);
                alerterView = new AlerterView(context);
            } else {
                alerterView = AlerterContent.createView();
            }

            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            wmParams.type = 2002;
            wmParams.format = -2;
            wmParams.flags = 40;
            if (gravity != null) wmParams.gravity = Integer.valueOf(gravity);
            else wmParams.gravity = 49;
            if (offsetX != null) wmParams.x = Integer.valueOf(offsetX);
            if (offsetY != null) wmParams.y = Integer.valueOf(offsetY);
            else wmParams.y = 35;
            wmParams.width = AlerterContent == null ? AlerterView.width : AlerterContent.getWidth();
            wmParams.height = AlerterContent == null ? AlerterView.height : AlerterContent.getHeight();
            WindowManager windowManager = getWindowManager(context);
            windowManager.addView(alerterView, wmParams);
        }
    }

    public static void dismiss(Context context) {
        if (alerterView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(alerterView);
            alerterView = null;
        }
    }

    public static boolean isShowing() {
        return alerterView != null;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService("window");
    }
}
