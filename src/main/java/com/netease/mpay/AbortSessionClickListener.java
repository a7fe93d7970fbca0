/*
 * Dialog button handler that ends the game-center web page through the session task's client,
 * which sets result code 2 and finishes the activity.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class AbortSessionClickListener implements DialogInterface.OnClickListener
{
    final GameCenterWebPage.GameCenterWebViewClient.SessionTask task;

    AbortSessionClickListener(GameCenterWebPage.GameCenterWebViewClient.SessionTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        task.client.page.finishCancelled();
    }
}
