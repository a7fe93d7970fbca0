/*
 * Reacts to every edit of the account field: it hides the account list and refreshes the clear
 * button. When the password is empty or still the untouched placeholder, it swaps in the
 * placeholder for the new account, if that account has a stored token.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UrsTextWatcher implements TextWatcher {

    final UrsLoginPage page;

    UrsTextWatcher(UrsLoginPage p) {
        this.page = p;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        page.ursListView.setVisibility(View.GONE);
        page.updateUrsClearVisibility();
        // A password the user typed is kept. Only an empty field or an untouched placeholder is
        // replaced, so switching to another account drops the old account's placeholder.
        if (page.passwordInput.getText().toString().equals("") || page.isPasswordAutoFilled()) {
            page.passwordInput.setText("");
            page.autoFillPassword();
        }
    }

}
