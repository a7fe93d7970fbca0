/*
 * Refreshes the password clear button on focus changes, since updateClearVisibility shows it only
 * while the field is focused and non-empty.
 */
package com.netease.mpay;

import android.view.View;

class PasswordFocusListener implements View.OnFocusChangeListener {

    final UrsLoginPage page;

    PasswordFocusListener(UrsLoginPage p) {
        this.page = p;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        page.updateClearVisibility(page.passwordInput, page.passwordClearButton);
    }
}
