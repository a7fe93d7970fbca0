/*
 * Refresh button of the session-failure dialog: starts a new SessionTask with the failed task's
 * outgoing id and query, because an AsyncTask runs only once.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class RetrySessionClickListener implements DialogInterface.OnClickListener
{
    final GameCenterWebPage.GameCenterWebViewClient.SessionTask task;

    RetrySessionClickListener(GameCenterWebPage.GameCenterWebViewClient.SessionTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        task.client.new SessionTask( task.outgoingId, task.query ).execute();
    }
}
