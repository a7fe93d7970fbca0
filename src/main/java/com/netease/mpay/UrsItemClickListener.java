/*
 * When a dropdown suggestion is picked, hides the account list and refills the form from the
 * field's current text. Because newAccount is false, a non-empty password is kept; the dropdown
 * timer is also started.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.AdapterView;

class UrsItemClickListener implements AdapterView.OnItemClickListener {

    final UrsLoginPage page;

    UrsItemClickListener(UrsLoginPage p) {
        this.page = p;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String accountName = page.ursInput.getText().toString();
        page.ursListView.setVisibility(View.GONE);
        page.fillAccount(accountName, false, true);
    }
}
