package com.netease.mpay.widget;

import android.widget.LinearLayout;

/**
 * The view an alerter window shows, with the window's width and height.
 */
public interface AlerterContent {

    LinearLayout createView();

    int getWidth();

    int getHeight();
}
