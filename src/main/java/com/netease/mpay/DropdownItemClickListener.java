/*
 * Handles a tap on a saved-account row: it closes the popup, reads the username and numeric login
 * type back from the row's text views, and schedules a DelayedEntrySelection to apply the choice.
 */
package com.netease.mpay;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.mpay.widget.R;

class DropdownItemClickListener implements AdapterView.OnItemClickListener {
    final LoginPage loginPage;

    DropdownItemClickListener(LoginPage loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (loginPage.userListPopup != null && loginPage.userListPopup.isShowing()) {
            loginPage.userListPopup.dismiss();
        }

        String username = ((TextView) view.findViewById(R.id.netease_mpay__login_username)).getText().toString();
        String strLoginType = ((TextView) view.findViewById(R.id.netease_mpay__login_type)).getText().toString();
        // The type is parsed from the row's text, so that text must be an integer or
        // Integer.valueOf throws NumberFormatException.
        int loginType = Integer.valueOf(strLoginType);

        // select the entry shortly after the popup has been dismissed
        Handler handler = new Handler();
        handler.postDelayed(
                new DelayedEntrySelection(this, username, loginType), 60);
    }
}
