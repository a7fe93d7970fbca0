/*
 * Runs a payment inside a WebView. loadPaymentPage validates the intent extras, starts
 * PaymentCreateTask to fetch a session id and shows a local loading page. When the task ends it
 * sets prepared and either opens the provider page with the sid or reloads the loading page, whose
 * finish then posts DelayedUrlLoader to open the payments URL. PaymentWebViewClient tracks
 * pageState, passes every URL to the command handler and ends the payment if navigation returns to
 * the loading page. Back moves through web history or shows an exit dialog.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.widget.ContentResizer;
import com.netease.mpay.widget.QueryBuilder;
import com.netease.mpay.widget.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SkrillPaymentFragment extends BaseLoginPage {
    private String orderId;
    private String gameId;
    private String payMethod;
    private String accountId;
    private String token;
    private MpayConfig config;
    private String description;
    private Resources resources;
    private WebView webView;
    /**
     * Written by PaymentCreateTask on a background thread, then read by onPostExecute and
     * DelayedUrlLoader.
     */
    String sessionId;
    /**
     * Set true by PaymentCreateTask.onPostExecute whether or not the session call succeeded;
     * onPageFinished consumes it to schedule the payments URL once.
     */
    private Boolean prepared = false;
    /**
     * 1 while the loading page is shown and 2 on any other page; it is reset to 1 whenever a
     * PaymentWebViewClient is built.
     */
    private int pageState;
    /**
     * Created in onCreate before loadPaymentPage, which may call finishByResult on its early
     * exits.
     */
    WebCommandHandler commandHandler;

    private void initTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__skrill_title));
    }

    // Drops the query, which carries the token and session id, before logging.
    static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPaymentPage() {
        Intent intent = activity.getIntent();
        config = (MpayConfig) intent.getSerializableExtra("9");
        if (null != config) {
            OrientationHelper.setScreenOrientation(activity, config.mScreenOrientation);
        }

        // order info
        orderId = intent.getStringExtra("8");
        gameId = intent.getStringExtra("4");
        payMethod = intent.getStringExtra("13");

        // user info
        accountId = intent.getStringExtra("1");
        token = intent.getStringExtra("3");

        description = intent.getStringExtra("14");

        // Missing credentials, or a missing or unknown payment callback, end the payment before
        // any network call or page load.
        if (accountId == null || token == null) {
            commandHandler.finishByResult();
            return;
        }

        long callbackId = intent.getLongExtra("0", -1);
        PaymentCallback callback = ChannelSelectorActivity.getCallbackById(callbackId);
        if (-1 == callbackId || callback == null) {
            commandHandler.finishByResult();
            return;
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("id", accountId));
        params.add(new BasicNameValuePair("token", this.token));
        params.add(new BasicNameValuePair("pay_method", payMethod));
        params.add(new BasicNameValuePair("no_commit", "1"));
        params.add(new BasicNameValuePair("cv", "a0.9.6"));

        // The task's onPostExecute runs on the main thread only after this method returns, so
        // webView below is assigned by then.
        new PaymentCreateTask("merchant@payee.example", intent.getStringExtra("15"), orderId,
                intent.getStringExtra("22"), description).execute();

        String url = AppConfig.baseUrl + "/games/" + gameId + "/orders/" + orderId + "/payments";
        // A base path with no query becomes ".../payments?id=...", otherwise the params follow
        // '&'.
        if (Uri.parse(url).getQuery() == null) {
            url += "?";
        } else {
            url += "&";
        }
        url += QueryBuilder.build(params);

        webView = (WebView) activity.findViewById(R.id.netease_mpay__content);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PaymentWebViewClient(url));
        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // The app cache lives in a folder named after this package under the app cache dir, capped
        // at 16 MiB (1024*1024*16 bytes).
        String cacheDir = new File(activity.getApplicationContext().getCacheDir(),
                this.getClass().getPackage().getName()).getAbsolutePath();
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
        webView.getSettings().setAppCachePath(cacheDir);
        webView.getSettings().setAppCacheEnabled(true);
        // The local loading page shows first; its onPageFinished schedules the payments URL once
        // prepared is set.
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
    }

    private void handleBack() {
        // Back does nothing while the command handler has go-back disabled; shouldInterceptUrl
        // enables it on every URL it checks.
        if (!commandHandler.isGoBackEnabled()) {
            return;
        }
        // onPageFinished clears the history before the first non-loading page, so back never
        // returns to the loading page and instead reaches the exit dialog.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        // When the handler reports the page as not navigable, the payment ends at once without
        // asking.
        if (!commandHandler.isNavigable()) {
            commandHandler.finishByResult();
            return;
        }
        if (!activity.isFinishing()) {
            Dialog dialog = new Dialog(activity, R.style.NeteaseMpay_AlertDialog);
            dialog.setContentView(R.layout.netease_mpay__alert_dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            TextView message = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
            Button positive = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
            Button negative = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);

            message.setText(R.string.netease_mpay__mpay_return_game);
            negative.setText(R.string.netease_mpay__mpay_confirm_return_game);
            positive.setText(R.string.netease_mpay__mpay_continue);

            // Confirm ends the payment; continue only closes the dialog.
            negative.setOnClickListener(new ConfirmReturnListener(this, dialog));

            positive.setOnClickListener(new ContinueListener(this, dialog));
        }
    }

    public SkrillPaymentFragment(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        resources = activity.getResources();
        super.onPreCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commandHandler = new WebCommandHandler(activity);
        activity.setContentView(R.layout.netease_mpay__channel_skrill);
        ContentResizer.attach(activity);
        // initTitle below reads resources.
        resources = activity.getResources();
        // init web view
        initTitle();
        loadPaymentPage();
    }

    @Override
    public boolean onBackPressed() {
        handleBack();
        // Back is always consumed here; handleBack alone chooses between history, the dialog and
        // doing nothing.
        return true;
    }

    class PaymentWebViewClient extends WebViewClient {
        String url;
        private boolean loadScheduled;
        private boolean historyCleared;

        public PaymentWebViewClient(String url) {
            this.url = url;
            // Each new client starts in the loading state, matching the first URL loadPaymentPage
            // loads.
            pageState = 1; // loading
            historyCleared = false;
            loadScheduled = false;
        }

        SkrillPaymentFragment fragment() {
            return SkrillPaymentFragment.this;
        }

        private boolean shouldInterceptUrl(WebView webView, String url) {
            commandHandler.setGoBackEnabled(true);
            // Command URLs are handled by the command handler and never loaded.
            if (commandHandler.dispatchCommand(url, new WebCommandHandler.StatsTag("pay_ecard"))) {
                return true;
            }
            // Trace: loading.html at start keeps state 1; the provider or payments page moves it
            // to 2; a later return to loading.html from state 2 ends the payment and blocks the
            // load.
            int newState = url.equals("file:///android_asset/netease_mpay/loading.html") ? 1 : 2;
            if (newState == 1 && pageState != 1) {
                commandHandler.finishByResult();
                return true;
            } else {
                pageState = newState;
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // JS URLs neither change page state nor schedule loads.
            if (WebCommandHandler.isJsUrl(url)) {
                return;
            }
            // Clearing once, at the first state-2 page, drops the loading page from history.
            if (pageState == 2 && !historyCleared) {
                webView.clearHistory();
                historyCleared = true;
            }
            // Only a finished loading page with no load scheduled yet may schedule the payments
            // URL.
            if (activity.isFinishing()
                    || pageState != 1
                    || loadScheduled) {
                return;
            }

            System.out.println("isPrepared:" + prepared);
            if (prepared) {  // 现在加载的是loading.html
                // Posting 33 ms ahead runs the load after this callback returns. Resetting
                // prepared and setting loadScheduled stops later loading-page finishes from
                // appending another sid.
                new Handler().postDelayed(new DelayedUrlLoader(this, webView), 33);
                prepared = false;
                loadScheduled = true;
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if (activity.isFinishing()) {
                return;
            }

            Logger.log("URL:onPageStarted: " + stripQuery(url));
            // Interception applies here too, stopping a load that has already started.
            if (shouldInterceptUrl(webView, url)) {
                webView.stopLoading();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            if (activity.isFinishing()) {
                return;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the WebView load normally while the activity closes.
            if (activity.isFinishing()) {
                return false;
            }
            Logger.log("URL:Override: " + stripQuery(url));
            if (shouldInterceptUrl(webView, url)) {
                return true;
            }
            return false;
        }
    }

    public class PaymentCreateTask extends AsyncTask<Void, Void, Boolean> {
        private String email;
        private String amount;
        private String orderId;
        private String currency;
        private String description;

        public PaymentCreateTask(String email, String amount, String orderId, String currency, String description) {
            this.email = email;
            this.amount = amount;
            this.orderId = orderId;
            this.currency = currency;
            this.description = description;
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread. The result is true only for a non-blank session id; an
            // ApiException or a blank id gives false.
            GameApiClient gameApiClient = new GameApiClient(activity, gameId);
            try {
                sessionId = gameApiClient.getPaymentSessionId(email, amount, orderId, currency, description);
                if (null != sessionId && sessionId.trim().length() > 0)
                    return true;
            } catch (GameApiClient.ApiException e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean ret) {
            super.onPostExecute(ret);

            // prepared is set in both cases; after a failure, the reloaded loading page reads it
            // in onPageFinished.
            prepared = true;
            if (ret) {
                // On success the provider URL carries the sid directly and moves pageState to 2,
                // so the loading-page branch of onPageFinished no longer schedules the payments
                // URL.
                String url = AppConfig.skrillUrl + "?sid=" + sessionId;
                webView.loadUrl(url);
            } else {
                // The loading page may have finished already: loading it again lets its end
                // schedule the payments page.
                webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
            }
        }
    }
}
