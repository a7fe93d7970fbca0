/*
 * Inflates the default alerter layout, fills its text view from the static text field, and records
 * the layout's declared width and height in static fields. AlerterWindowManager sets text before
 * construction and reads width and height afterwards, so these statics carry values between the
 * two.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlerterView extends LinearLayout {
    public static int width;
    public static int height;
    public static String text;

    public AlerterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(
                R.layout.netease_mpay__widget_alerter_window, this);
        View view = findViewById(R.id.netease_mpay__widget_alerter_window);
        TextView textView = (TextView) findViewById(R.id.netease_mpay__widget_alert_window_text);
        textView.setText(text);
        // These come from the inflated root's layout params, so they are the size declared in the
        // layout resource, not a measured size.
        width = view.getLayoutParams().width;
        height = view.getLayoutParams().height;
    }

    public static void setText(String text) {
        AlerterView.text = text;
    }

}
