/*
 * Binds each row of the account dropdown by handing the row view and its entry to
 * LoginPage.fillEntryItem; the position is not used.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.ListHelper;

class DropdownCallback implements ListHelper.BindingAdapter.ItemBinder<AccountStore.AccountEntry> {
    final LoginPage loginPage;

    DropdownCallback(LoginPage loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void bindItem(View convertView, AccountStore.AccountEntry item, int position) {
        loginPage.fillEntryItem(convertView, item);
    }
}
