package com.netease.mpay.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * A FragmentActivity that hands out its platform action bar through {@link ActionBar}.
 */
public class ActionBarActivity extends FragmentActivity {
    public ActionBar getSupportActionBar() {
        return new ActionBar(this);
    }
}
