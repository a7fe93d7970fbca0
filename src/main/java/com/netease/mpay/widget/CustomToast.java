/*
 * A toast whose view comes from a ToastLayout built with the given icon and message. It sits at
 * the top, stretched across the width with zero offsets, and takes durationMillis as its duration.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.netease.mpay.ToastLayout;

public class CustomToast extends Toast {

    private final int xOffset = 0;
    private final int yOffset = 0;
    private final int durationMillis = 2000;
    private Drawable icon;
    private String message;
    private Context context;
    private ToastLayout toastView;

    public CustomToast(Context context, Drawable icon, String message) {
        super(context);
        this.context = context;
        this.icon = icon;
        this.message = message;
        // Only the view returned by getView is installed; the ToastLayout itself is kept in a
        // field.
        toastView = new ToastLayout(this.context, this.icon, this.message);
        setView(toastView.getView());
        super.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, xOffset, yOffset);
        super.setDuration(durationMillis);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
    }

}
