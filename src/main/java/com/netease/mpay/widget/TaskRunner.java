package com.netease.mpay.widget;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner {

    /**
     * Ticks on the main thread until shouldStop says so, waiting getInterval between ticks. The
     * first tick is posted, not run inside the constructor, so that the subclass fields are set.
     */
    public abstract static class RepeatingTask implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());

        protected RepeatingTask() {
            handler.post(this);
        }

        protected abstract long getInterval();

        protected abstract boolean shouldStop();

        protected abstract void onTick();

        @Override
        public void run() {
            if (shouldStop()) {
                return;
            }
            onTick();
            handler.postDelayed(this, getInterval());
        }
    }
}
