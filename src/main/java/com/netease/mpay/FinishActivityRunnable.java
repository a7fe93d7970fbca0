/*
 * Runnable that finishes the tool page's activity; LoginToolPage.finishDelayed posts it with a 100
 * ms delay.
 */
package com.netease.mpay;

class FinishActivityRunnable implements Runnable
{
    final LoginToolPage owner;

    FinishActivityRunnable(LoginToolPage owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.activity.finish();
    }
}
