/*
 * Posted by a successful SessionTask. It sets stage 2 before loading, so that onPageFinished
 * treats the session URL as stage 2 and clears history once.
 */
package com.netease.mpay;

class ReloadWebPageRunnable implements Runnable
{
    final GameCenterWebPage.GameCenterWebViewClient.SessionTask task;

    ReloadWebPageRunnable(GameCenterWebPage.GameCenterWebViewClient.SessionTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.client.loadStage = 2;
        task.client.historyCleared = false;
        task.client.page.webView.loadUrl( task.client.page.redirectUrl );
    }
}
