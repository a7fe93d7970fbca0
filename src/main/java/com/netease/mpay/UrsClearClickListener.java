/*
 * Empties both account and password fields, hides the account clear button and starts the 700 ms
 * dropdown timer through showDropdownDelayed.
 */
package com.netease.mpay;

import android.view.View;

class UrsClearClickListener implements View.OnClickListener {

    final UrsLoginPage page;

    UrsClearClickListener(UrsLoginPage p) {
        this.page = p;
    }

    @Override
    public void onClick(View v) {
        page.ursInput.setText("");
        page.passwordInput.setText("");
        page.ursClearButton.setVisibility(View.GONE);
        page.showDropdownDelayed();
    }
}
