package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;

import com.netease.mpay.support.v7.app.ActionBarActivity;

/**
 * A page shown inside a host activity (MpayLoginActivity). The host builds the page with itself
 * and forwards its lifecycle calls; the lifecycle members here do nothing.
 */
public abstract class BaseLoginPage {
    protected FragmentActivity activity;

    public BaseLoginPage(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Called by the host before its own onCreate, so that a theme set here takes effect. */
    public void onPreCreate(Bundle savedInstanceState) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Returns true when the page consumed the press; false lets the host finish. */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void setTitle(String title) {
        activity.setTitle(title);
    }

    public void setCustomView(View view) {
        ((ActionBarActivity) activity).getSupportActionBar().setCustomView(view);
    }

    public boolean isFinishing() {
        return activity.isFinishing();
    }
}
