/*
 * Shows the account field's cursor on tap, undoing setupDropdown hiding it when a preselected
 * account was passed in.
 */
package com.netease.mpay;

import android.view.View;

class UrsFieldClickListener implements View.OnClickListener {

    final UrsLoginPage page;

    UrsFieldClickListener(UrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.ursInput.setCursorVisible(true);
    }
}
