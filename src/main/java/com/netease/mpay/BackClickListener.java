/*
 * Back-button handler that finishes the page's activity with result code 2, the same code
 * UrsLoginPage.onBackPressed sets.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.ActivityInspector.SafeClickListener;

class BackClickListener extends SafeClickListener {

    final UrsLoginPage page;

    BackClickListener(UrsLoginPage p) {
        this.page = p;
    }

    @Override
    protected void onSafeClick(View v) {
        page.activity.setResult(2);
        page.activity.finish();
    }
}
