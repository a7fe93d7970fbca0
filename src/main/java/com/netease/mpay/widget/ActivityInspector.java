package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Window and input helpers of the login pages.
 */
public class ActivityInspector {

    /**
     * True when the activity's window is fullscreen, where adjustResize does not shrink the
     * content for the soft keyboard.
     */
    public static boolean isFullscreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void hideKeyboard(Activity activity, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Shows a failure text in place of a logo for a while, then brings the logo back. A new text
     * cancels the pending restore of the previous one.
     */
    public static class FailReasonView {
        private final TextView reasonView;
        private final View logoView;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable restore = new Runnable() {
            @Override
            public void run() {
                reasonView.setVisibility(View.GONE);
                logoView.setVisibility(View.VISIBLE);
            }
        };

        public FailReasonView(TextView reasonView, View logoView) {
            this.reasonView = reasonView;
            this.logoView = logoView;
        }

        public void show(String message, int durationMillis) {
            handler.removeCallbacks(restore);
            reasonView.setText(message);
            reasonView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            handler.postDelayed(restore, durationMillis);
        }
    }

    /**
     * A click listener that ignores a click coming too soon after the one before it.
     */
    public abstract static class SafeClickListener implements View.OnClickListener {
        private static final long MIN_INTERVAL_MILLIS = 500;
        private long lastClickTime = Long.MIN_VALUE / 2;

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < MIN_INTERVAL_MILLIS) {
                return;
            }
            lastClickTime = now;
            onSafeClick(v);
        }

        protected abstract void onSafeClick(View v);
    }
}
