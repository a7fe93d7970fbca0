package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.netease.mpay.widget.DialogHelper;
import com.netease.mpay.widget.R;

/**
 * Stops a web page that failed to load and offers to leave it.
 */
public class WebErrorReporter {

    public static void show(Activity activity, WebView view, int errorCode, String description,
                            String failingUrl, String abortText) {
        Logger.log("web error " + errorCode + " " + description + " at " + failingUrl);
        view.stopLoading();
        new DialogHelper(activity).showNonCancelableAlert(
                activity.getResources().getString(R.string.netease_mpay__network_err_fatal),
                abortText, new AbortListener(activity));
    }

    public static void report(Activity activity, WebView view, int errorCode, String description,
                              String failingUrl) {
        show(activity, view, errorCode, description, failingUrl,
                activity.getResources().getString(R.string.netease_mpay__pay_act_abort));
    }

    static class AbortListener implements DialogInterface.OnClickListener {
        final Activity activity;

        AbortListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }
}
