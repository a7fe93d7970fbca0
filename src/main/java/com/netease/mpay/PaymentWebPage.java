/*
 * Runs a payment web flow in a WebView. onCreate sets up helpers and calls loadPaymentPage, which
 * reads order and user data from the launching intent, builds the payments request URL and first
 * shows a bundled loading page. The inner client sorts navigations into states kept in navState,
 * and once the loading page finishes it posts the real request. Back and home actions go back in
 * the WebView, finish directly or show an exit dialog; that dialog starts a thread fetching the
 * order status, which its confirm button later uses to choose how payment ends.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.netease.mpay.widget.ContentResizer;
import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.DialogHelper;
import com.netease.mpay.widget.QueryBuilder;
import com.netease.mpay.widget.R;

public class PaymentWebPage extends BaseLoginPage {
    String userId;
    String gameId;
    String orderId;
    String token;
    /**
     * Written by OrderStatusThread; starts at -100, which ReturnConfirmListener handles as a
     * failure.
     */
    int orderStatus;

    private Resources resources;
    private DialogHelper alertDialog;
    private WebView webView;
    /**
     * Current navigation state, written by the client on each routed URL and read by
     * onOptionsItemSelected to choose between finishing and the exit dialog.
     */
    private int navState;
    private MpayConfig config;

    /**
     * Host of AppConfig.baseUrl, compared with each URL's host to detect own-host pages (state 4).
     */
    private String apiHost;
    /**
     * Becomes true once an own-host URL matches the order page; it stops further isOrderPage
     * checks and lets onPageFinished post the order reload.
     */
    private boolean orderUrlLoaded;

    private String payMethod;
    private String currency;

    /**
     * Used by ReturnConfirmListener to end payment according to the order status.
     */
    ActivityController payNavigator;

    /**
     * Consumes command URLs and holds the go-back and navigable flags that gate back handling and
     * the exit dialog.
     */
    WebCommandHandler commandHandler;

    /**
     * Drives navigation: each page start or override goes through routeNavigation, and finished
     * pages post the request or order loads.
     */
    class PaymentWebViewClient extends WebViewClient {
        final PaymentWebPage page = PaymentWebPage.this;
        /**
         * Ensures history is cleared only on the first foreign-host page that finishes.
         */
        private boolean historyCleared;
        String requestUrl;
        /**
         * True while the flow sits on a foreign page or after a posted load; it decides between
         * the exit dialog and finishByResult when returning to the loading page, and gates the
         * order reload.
         */
        boolean externalPage;
        /**
         * Guards the request URL so it is posted only once, even if the loading page finishes
         * again.
         */
        private boolean baseLoaded;

        public PaymentWebViewClient(String requestUrl) {
            this.requestUrl = requestUrl;
            // The first URL loaded is the local loading page, so navigation starts in state 1.
            navState = 1;
            historyCleared = false;
            baseLoaded = false;
            externalPage = false;
        }

        // Navigation states: 1 loading page, 2 foreign host, 3 payment request, 4 own host
        private boolean routeNavigation(WebView view, String url) {
            // Back is enabled for every routed URL before the command handler may consume it; a
            // true return makes callers stop or cancel the load.
            commandHandler.setGoBackEnabled(true);
            if (commandHandler.handleUrl(url)) {
                return true;
            } else {
                Uri uri = Uri.parse(url);
                Logger.log("host: " + uri.getHost());

                Integer state = null;

                if (url.equals("file:///android_asset/netease_mpay/loading.html")) {
                    state = 1;
                } else if (url.equals(requestUrl)) {
                    state = 3;
                } else if (uri.getHost() != null && uri.getHost().equals(apiHost)) {
                    // Until the order page is found, each own-host URL resets externalPage and is
                    // checked against the order page path.
                    if (!orderUrlLoaded) {
                        externalPage = false;
                        orderUrlLoaded = isOrderPage(url);
                    }
                    state = 4;
                } else {
                    state = 2;
                    externalPage = true;
                }

                // Reaching the loading page again from any other state means the user went back
                // past the start. For example navState 4 goes through finishByResult, while a
                // foreign page with externalPage shows the exit dialog; navState is left unchanged
                // here.
                if ((state == 1) && (navState != 1)) {
                    if (externalPage) {
                        showExitDialog();
                    } else {
                        commandHandler.finishByResult();
                    }
                    return true;
                } else {
                    navState = state;
                    return false;
                }
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // Always resends form data when asked, so reloading a posted page never waits on a
            // prompt.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Script command URLs are skipped so they cannot clear history or post loads.
            if (WebCommandHandler.isJsUrl(url)) {
                return;
            }
            // Clearing history on the first foreign page drops the loading and request pages from
            // back navigation.
            if ((navState == 2) && (!historyCleared)) {
                view.clearHistory();
                historyCleared = true;
            }
            // Checked after the history step so a finishing activity gets no new delayed loads.
            if (activity.isFinishing()) {
                return;
            }
            // The runnable sets externalPage, and once orderUrlLoaded is true own-host pages no
            // longer reset it, so the order URL is loaded once.
            if (orderUrlLoaded && !externalPage) {
                new Handler().postDelayed(new LoadOrderUrlRunnable(this, view), 33);
            }
            // When the loading page finishes the first time, the request URL is posted 33 ms
            // later.
            if ((navState == 1) && (!baseLoaded)) {
                new Handler().postDelayed(new LoadBaseUrlRunnable(this, view), 33);
                baseLoaded = true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (activity.isFinishing()) {
                return;
            }
            Logger.log("URL:onPageStarted: " + url);
            // A true result from routing means the URL was handled, so the started load is
            // stopped.
            if (routeNavigation(view, url)) {
                view.stopLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (activity.isFinishing()) {
                return;
            }
            // On own-host pages a load error shows an alert whose buttons finish with code 5 or
            // through finishByResult; in other states the error goes to WebErrorReporter.
            if (navState == 4) {
                alertDialog.showAlertWithButtons(
                        resources.getString(R.string.netease_mpay__network_err_fatal),
                        resources.getString(R.string.netease_mpay__check_result),
                        new ExitOnClickListener(this),
                        resources.getString(R.string.netease_mpay__pay_act_abort),
                        new FallbackClickListener(this), false);
            } else {
                WebErrorReporter.report(activity, view, errorCode, description,
                        failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (activity.isFinishing()) {
                // While finishing, false lets the WebView handle the URL itself without routing.
                return false;
            }
            Logger.log("URL:Override: " + url);

            return routeNavigation(view, url);
        }
    }

    /**
     * Query carries user id, token, client version and locale tag; for game g and order o the
     * result is baseUrl + "/games/g/orders/o.html?" + query.
     */
    String buildOrderUrl(String gameId, String orderId, String userId, String token) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("id", userId));
        pairs.add(new BasicNameValuePair("token", token));
        pairs.add(new BasicNameValuePair("cv", "a0.9.6"));
        pairs.add(new BasicNameValuePair("language", DeviceUtils.getLocaleTag()));

        String pageUrl = AppConfig.baseUrl + "/games/" + gameId + "/orders/" + orderId + ".html";
        String qs = QueryBuilder.build(pairs);
        return pageUrl + '?' + qs;
    }

    /**
     * Compares trimmed URLs against the order page path with no query, so a URL carrying a query
     * string never matches.
     */
    private boolean isOrderPage(String url) {
        String orderPageUrl = AppConfig.baseUrl + "/games/" + gameId + "/orders/" + orderId + ".html";
        return url.trim().equals(orderPageUrl.trim());
    }

    /**
     * Inflates the custom action bar view and sets the payment title in it.
     */
    private void initTitleBar() {

        String title = resources.getString(R.string.netease_mpay__paymentwall_title);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View customView = inflater.inflate(R.layout.netease_mpay__actionbar_activity_title, null);
        ((TextView) customView.findViewById(R.id.actionbar_title)).setText(title);
        super.setCustomView(customView);
    }

    /**
     * Reads launch extras by numeric string keys; a missing user id, token or currency, or a
     * callback id not found in ChannelSelectorActivity, ends through finishByResult before any
     * WebView setup.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadPaymentPage() {
        Intent intent = activity.getIntent();
        config = (MpayConfig) intent.getSerializableExtra("9");
        if (config != null) {
            OrientationHelper.setScreenOrientation(activity, config.mScreenOrientation);
        }
        orderId = intent.getStringExtra("8");
        gameId = intent.getStringExtra("4");

        payMethod = intent.getStringExtra("13");

        userId = intent.getStringExtra("1");
        token = intent.getStringExtra("3");
        currency = intent.getStringExtra("22");

        if ((userId == null) || (token == null) || (currency == null)) {
            commandHandler.finishByResult();
            return;
        }

        // -1 is the default when the extra is absent, which is rejected along with an unknown id.
        long callbackId = intent.getLongExtra("0", -1);
        PaymentCallback callback = ChannelSelectorActivity.getCallbackById(callbackId);
        if (callbackId == -1 || callback == null) {
            commandHandler.finishByResult();
            return;
        }

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("id", userId));
        pairs.add(new BasicNameValuePair("token", token));
        pairs.add(new BasicNameValuePair("pay_method", payMethod));
        pairs.add(new BasicNameValuePair("no_commit", "1"));
        pairs.add(new BasicNameValuePair("cv", "a0.9.6"));
        pairs.add(new BasicNameValuePair("currency", currency));
        pairs.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));
        String baseUrl = AppConfig.baseUrl + "/games/" + gameId + "/orders/" + orderId + "/payments";
        // Uses '&' when the parsed payments URL already has a query, otherwise '?'.
        boolean noQuery = (Uri.parse(baseUrl).getQuery() == null);
        String requestUrl = baseUrl + (noQuery ? '?' : '&') + QueryBuilder.build(pairs);

        webView = (WebView) activity.findViewById(R.id.netease_mpay__content);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // The client gets the request URL now; it is loaded only after the loading page finishes.
        webView.setWebViewClient(new PaymentWebViewClient(requestUrl));
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // App cache lives in a cache subdirectory named after this package, capped at 16 * 1024 *
        // 1024 = 16777216 bytes.
        String cacheDir = new File(activity.getApplicationContext().getCacheDir(),
                this.getClass().getPackage().getName()).getAbsolutePath();
        webView.getSettings().setAppCacheMaxSize(16L * 1024 * 1024);
        webView.getSettings().setAppCachePath(cacheDir);
        webView.getSettings().setAppCacheEnabled(true);
        // Loading the local page first puts navigation in state 1 and triggers the request through
        // onPageFinished.
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
    }

    public PaymentWebPage(FragmentActivity activity) {
        super(activity);
        // orderStatus starts at -100 until a status query succeeds.
        apiHost = Uri.parse(AppConfig.baseUrl).getHost();
        orderUrlLoaded = false;
        orderStatus = -100;
    }

    final void finishWithResult() {
        // Result code 5 tells the caller the page ended to let the result be checked.
        activity.setResult(5);
        activity.finish();
    }

    /**
     * Does nothing while the command handler has go-back disabled; otherwise steps back in the
     * WebView or, with no history, shows the exit dialog.
     */
    private void handleBack() {
        if (commandHandler.isGoBackEnabled()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Skips the dialog and finishes when the command handler reports the page is not navigable.
     * Otherwise it shows a cancelable dialog and starts a status query; the confirm button reads
     * whatever orderStatus holds at click time, which stays -100 until a query succeeds.
     */
    private void showExitDialog() {
        if (activity.isFinishing()) {
            return;
        }
        if (!commandHandler.isNavigable()) {
            commandHandler.finishByResult();
            return;
        }
        Dialog returnDialog = new Dialog(activity,
                R.style.NeteaseMpay_AlertDialog);
        returnDialog.setContentView(R.layout.netease_mpay__alert_dialog);
        returnDialog.setCancelable(true);
        returnDialog.setCanceledOnTouchOutside(true);
        returnDialog.show();
        TextView view = (TextView) returnDialog
                .findViewById(R.id.netease_mpay__alert_message);
        Button btnOk = (Button) returnDialog
                .findViewById(R.id.netease_mpay__alert_positive);
        Button btnCancel = (Button) returnDialog
                .findViewById(R.id.netease_mpay__alert_negative);
        view.setText(R.string.netease_mpay__mpay_return_game);
        btnOk.setText(R.string.netease_mpay__mpay_continue);
        btnCancel.setText(R.string.netease_mpay__mpay_confirm_return_game);
        btnCancel.setOnClickListener(new ReturnConfirmListener(this, returnDialog));
        btnOk.setOnClickListener(new DismissDialogListener(this, returnDialog));

        // Each opening of the dialog starts a new query thread.
        OrderStatusThread orderStatusThread = new OrderStatusThread(this);
        orderStatusThread.start();
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Home on an own-host page finishes directly; in other states it shows the exit
            // dialog.
            if (navState == 4) {
                commandHandler.finishByResult();
            } else {
                showExitDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // commandHandler must exist before loadPaymentPage, which may call finishByResult, and the
        // content view must be set before it looks up the WebView.
        payNavigator = new ActivityController(activity);
        commandHandler = new WebCommandHandler(activity);
        activity.setContentView(R.layout.netease_mpay__channel_skrill);

        alertDialog = new DialogHelper(activity);

        ContentResizer.attach(activity);
        // Resources are needed by initTitleBar and later by the error alert.
        resources = activity.getResources();
        initTitleBar();
        loadPaymentPage();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed so the activity never closes without this handling.
        handleBack();
        return true;
    }
}
