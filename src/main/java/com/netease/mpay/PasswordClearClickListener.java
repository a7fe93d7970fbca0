/*
 * Clear-button handler that empties the password field; the resulting text change runs
 * PasswordTextWatcher, which hides the button again.
 */
package com.netease.mpay;

import android.view.View;

class PasswordClearClickListener implements View.OnClickListener {

    final UrsLoginPage page;

    PasswordClearClickListener(UrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.passwordInput.setText("");
    }
}
