// Stand-in for the support library's v7 ActionBarActivity that the SDK carries repackaged under com.netease.mpay.support.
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
