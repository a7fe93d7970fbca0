/*
 * Re-evaluates the account clear button whenever the account field gains or loses focus, since it
 * is shown only while focused.
 */
package com.netease.mpay;

import android.view.View;

class UrsFocusChangeListener implements View.OnFocusChangeListener {

    final UrsLoginPage page;

    UrsFocusChangeListener(UrsLoginPage p) {
        this.page = p;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        page.updateUrsClearVisibility();
    }

}
