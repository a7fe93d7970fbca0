/*
 * Keeps the password clear button in step with the text. It marks the password as user-changed
 * once its text differs from the auto-filled placeholder, and the flag stays set until
 * autoFillPassword clears it.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {

    final UrsLoginPage page;

    PasswordTextWatcher(UrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        page.updateClearVisibility(page.passwordInput, page.passwordClearButton);
        // With no placeholder (autoFilledPassword null) any text, even empty, differs, so the
        // first edit sets the flag.
        if (!page.passwordChanged
                && !page.passwordInput.getText().toString().equals(page.autoFilledPassword)) {
            page.passwordChanged = true;
        }
    }

}
