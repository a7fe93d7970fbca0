/*
 * Posted by DropdownItemClickListener; on the UI thread it looks up the stored entry for the
 * chosen username and login type and makes it the page's chosen entry, even when the lookup finds
 * nothing.
 */
package com.netease.mpay;

class DelayedEntrySelection implements Runnable {
    final DropdownItemClickListener listener;
    final String username;
    final int loginType;

    DelayedEntrySelection(DropdownItemClickListener listener, String username, int loginType) {
        this.listener = listener;
        this.username = username;
        this.loginType = loginType;
    }

    @Override
    public void run() {
        AccountStore.AccountEntry entry = listener.loginPage.findEntry(username, null, loginType);
        listener.loginPage.updateChosenEntry(entry);
    }
}
