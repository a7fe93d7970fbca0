/*
 * Click handler that ends its owner fragment's activity, setting result code 2 first so that the
 * caller's onActivityResult receives that code.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.ActivityInspector.SafeClickListener;

class CancelLoginClickListener extends SafeClickListener
{
    final AccountBindFragment owner;

    CancelLoginClickListener(AccountBindFragment owner)
    {
        this.owner = owner;
    }

    @Override
    protected void onSafeClick( View view )
    {
        owner.activity.setResult( 2 );
        owner.activity.finish();
    }
}
