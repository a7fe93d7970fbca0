/*
 * Handles the token-expired dialog button. It drops the logged-in entry's credentials: for entry
 * type 1 only the token is consumed, and for any other type the entry is removed. It then reports
 * a logout using the page's loginInfo id, restarts authentication and finishes the tool page after
 * its delay.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class RetryLoginClickListener implements DialogInterface.OnClickListener
{
    final LoginToolPage owner;

    RetryLoginClickListener(LoginToolPage owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick( DialogInterface dialogInterface, int i )
    {
        AccountStore.AccountEntry entry = owner.loginStore.getLoggedInEntry();
        if( null != entry )
        {
            if( 1 == entry.entryType )
            {
                owner.loginStore.consumeEntryToken( entry.accountId, entry.token );
            }
            else
            {
                owner.loginStore.removeEntry( entry.accountName, entry.accountId, entry.entryType, entry.token );
            }
        }
        // The callback is skipped when null, but the authentication relaunch below still runs.
        if( null != owner.authCallback )
        {
            owner.authCallback.onLogout( owner.loginInfo.accountId );
        }
        MpayApi.startAuthenticationActivty( owner.activity, owner.gameId, owner.loginConfig, owner.authCallback, 1 );
        owner.finishDelayed();
    }
}
