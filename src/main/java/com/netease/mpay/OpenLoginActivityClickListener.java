/*
 * Forum item handler. It builds the action-bar login activity's launch intent with "0" and adds
 * page index "2", the forum title and URL under the "15" and "16" keys that WebPageFragment reads,
 * and the login config. It then starts the activity for result with request code 3, a code that
 * LoginToolPage's onActivityResult passes only to super.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.ActivityInspector.SafeClickListener;

class OpenLoginActivityClickListener extends SafeClickListener
{
    final LoginToolPage owner;
    final AccountStore.ServerConfig serverConfig;

    OpenLoginActivityClickListener(LoginToolPage pageOwner, AccountStore.ServerConfig serverConfig)
    {
        owner = pageOwner;
        this.serverConfig = serverConfig;
    }

    @Override
    public void onSafeClick(View view)
    {
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent( owner.activity, "0", null );
        Bundle bundle = new Bundle();
        bundle.putString( "14", "2" );
        bundle.putString( "15", serverConfig.forumTitle );
        bundle.putString( "16", serverConfig.forumUrl );
        bundle.putSerializable( "2", owner.loginConfig );
        intent.putExtras( bundle );
        owner.activity.startActivityForResult( intent, 3 );
    }
}
