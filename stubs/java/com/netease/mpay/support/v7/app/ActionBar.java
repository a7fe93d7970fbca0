// Stand-in for the support library's v7 ActionBar that the SDK carries repackaged under com.netease.mpay.support.
package com.netease.mpay.support.v7.app;

import android.app.Activity;
import android.view.View;

/**
 * Wraps the activity's platform action bar. Each call does nothing when the activity's theme has
 * no action bar.
 */
public class ActionBar {
    private final Activity activity;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    private android.app.ActionBar bar() {
        return activity.getActionBar();
    }

    public void show() {
        android.app.ActionBar bar = bar();
        if (bar != null) {
            bar.show();
        }
    }

    public void hide() {
        android.app.ActionBar bar = bar();
        if (bar != null) {
            bar.hide();
        }
    }

    public void setTitle(CharSequence title) {
        android.app.ActionBar bar = bar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        android.app.ActionBar bar = bar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setCustomView(View view) {
        android.app.ActionBar bar = bar();
        if (bar != null) {
            bar.setCustomView(view);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
        }
    }
}
