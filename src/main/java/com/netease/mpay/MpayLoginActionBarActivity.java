package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The host for the pages that need an action bar (web pages, payment). A game may name its own
 * subclass through MpayConfig.mCustomActionBarActivityClass.
 */
public class MpayLoginActionBarActivity extends MpayLoginActivity {

    public static Intent getLaunchIntent(Activity activity, String type, Bundle extras) {
        return getLaunchIntent(activity, type, extras, null);
    }

    public static Intent getLaunchIntent(Activity activity, String type, Bundle extras, Class custom) {
        Class target = custom != null ? custom : MpayLoginActionBarActivity.class;
        return buildIntent(new Intent(activity, target), type, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
