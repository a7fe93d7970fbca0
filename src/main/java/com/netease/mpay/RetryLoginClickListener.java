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
        AccountStore.AccountEntry op = owner.loginStore.getLoggedInEntry();
        if( null != op )
        {
            if( 1 == op.entryType )
            {
                owner.loginStore.consumeEntryToken( op.accountId, op.token );
            }
            else
            {
                owner.loginStore.removeEntry( op.accountName, op.accountId, op.entryType, op.token );
            }
        }
        if( null != owner.authCallback )
        {
            owner.authCallback.onLogout( owner.loginInfo.accountId );
        }
        MpayApi.startAuthenticationActivty( owner.activity, owner.gameId, owner.loginConfig, owner.authCallback, 1 );
        owner.finishDelayed();
    }
}
