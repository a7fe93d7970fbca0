/*
 * Deletes a saved account from the login page's dropdown. It reads the username and login type
 * from the row holding the tapped view, removes the matching entry from keptLogins and starts a
 * SessionClearTask for it. An empty list then shows the empty-login state. Otherwise the chosen
 * entry is cleared, and for types 2, 4 and 5 the guest, Facebook or Google channel is shown again
 * when that channel is enabled.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.widget.R;

class EntryDeleteClickListener implements View.OnClickListener {

    final LoginPage loginPage;

    EntryDeleteClickListener(LoginPage loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void onClick(View v) {
        if (loginPage.userListPopup != null && loginPage.userListPopup.isShowing()) {
            loginPage.userListPopup.dismiss();
        }

        // The tapped view's direct parent must be the row's LinearLayout, because the name and
        // type views are looked up from it.
        LinearLayout parent = (LinearLayout) v.getParent();
        TextView usernameView = (TextView) parent.findViewById(R.id.netease_mpay__login_username);
        TextView loginTypeView = (TextView) parent.findViewById(R.id.netease_mpay__login_type);

        String deletingName = usernameView.getText().toString();
        String deletingType = Integer.valueOf(loginTypeView.getText().toString()) + "";

        AccountStore.AccountEntry deletingEntry = loginPage.findEntry(deletingName, null, Integer.valueOf(deletingType));
        // When no entry matches, nothing is removed or cleared, but the page is still refreshed
        // below.
        if (deletingEntry != null) {
            loginPage.keptLogins.entries.remove(deletingEntry);
            new SessionClearTask(loginPage.activity, loginPage.gameId, deletingEntry, loginPage.loginManager.getDevInfo(), false).execute(new Void[0]);
        }
        if (loginPage.keptLogins.entries.size() < 1) {
            loginPage.showEmptyLogins();
        } else {
            if (deletingEntry != null && deletingEntry.entryType == 2 && OrientationHelper.isGuestEnabled(loginPage.config.mLoginOptions, loginPage.channelConfig)) {
                loginPage.updateChosenEntry(null);
                loginPage.setGuestChannelVisible(true);
                loginPage.updateBlankVisibility();
            } else if (deletingEntry != null && deletingEntry.entryType == 4 && OrientationHelper.isFacebookEnabled(loginPage.config.mLoginOptions, loginPage.channelConfig)) {
                // The Facebook session held in FacebookLoginHelper is dropped along with the type
                // 4 entry.
                FacebookLoginHelper.activeSession = null;
                loginPage.updateChosenEntry(null);
                loginPage.setFacebookChannelVisible(true);
                loginPage.updateBlankVisibility();
            } else if (deletingEntry != null && deletingEntry.entryType == 5 && OrientationHelper.isGoogleEnabled(loginPage.config.mLoginOptions, loginPage.channelConfig)) {
                loginPage.updateChosenEntry(null);
                loginPage.setGoogleChannelVisible(true);
                loginPage.updateBlankVisibility();
            } else {
                loginPage.updateChosenEntry(null);
                loginPage.updateBlankVisibility();
            }
        }
    }
}
